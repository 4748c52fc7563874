// Jobs 1-3, 5, 6 and 11: start-up, datasource choice, start-up failure, help, windows and servlets.
import { after, before, test } from 'node:test';
import assert from 'node:assert/strict';
import { mkdirSync, writeFileSync } from 'node:fs';
import { join } from 'node:path';
import { box, click, expand, menu, newHome, openBrowser, openWorkbench, see, shot, startApp, text } from './app.mjs';

let app, browser, page;
before(async () => {
  app = await startApp();
  browser = await openBrowser();
});
after(async () => {
  await browser?.close();
  app?.stop();
});

test('"/" and "/torrimex" redirect to "/semarchy"; "/clean" ends the caller\'s session', async () => {
  for (const path of ['/', '/torrimex']) {
    const response = await fetch(app.url + path, { redirect: 'manual' });
    assert.equal(response.status, 302);
    assert.equal(response.headers.get('location'), `${app.url}/semarchy`);
  }
  assert.equal((await fetch(`${app.url}/clean`)).status, 200);
});

test('first start asks for the datasource; the default one starts the workbench with its views and menus', async () => {
  page = await openWorkbench(browser, app);
  await text(page, 'Logs').waitFor({ timeout: 30000 });
  for (const part of ['Information', 'Statistics', 'Variables', 'File', 'Window', 'Help']) {
    await text(page, part).waitFor();
  }
  await shot(page, 'workbench');
});

test('Help > About shows the version; Help Contents opens index.jsp of this server', async () => {
  await menu(page, 'Help', 'About');
  await text(page, '1.0.0').waitFor();
  await click(page, 'OK');
  const popup = page.waitForEvent('popup');
  await menu(page, 'Help', 'Help Contents');
  assert.equal((await popup).url(), `${app.url}/index.jsp`);
});

test('Window > Show View lists the views; Window > Preferences shows the pages in the comparator\'s order', async () => {
  await menu(page, 'Window', 'Show View', 'Other...');
  await text(page, 'Logs').waitFor();
  await click(page, 'Cancel');
  await menu(page, 'Window', 'Preferences');
  await text(page, 'Import Statistics').waitFor();
  await expand(page, 'Migration');
  await expand(page, 'Repository');
  const order = ['Migration', 'Log Databases', 'Runtimes', 'Profiles', 'Repository', 'Metadata Configurations',
    'Deployment Schemes', 'Delivery Projects', 'Session Reports'];
  const tops = [];
  for (const label of order) tops.push((await box(page, label)).y);
  assert.deepEqual([...tops].sort((a, b) => a - b), tops);
  await shot(page, 'preferences');
  await click(page, 'Cancel');
});

test('a custom datasource: an unknown JNDI name fails the Test, the served name starts the workbench', async () => {
  const custom = await startApp(newHome(), { JNDI_NAME: 'jdbc/analytics-test' });
  try {
    const p = await openWorkbench(browser, custom, { chooseDefault: false });
    await click(p, 'Custom datasource (JNDI name):');
    await p.locator('input[type=text]').fill('jdbc/unknown');
    await click(p, 'Test');
    await see(p, 'The datasource could not be found');
    await see(p, 'jdbc/unknown is not bound');
    assert.equal(await p.getByText('succeeded').filter({ visible: true }).count(), 0);
    await shot(p, 'jndi-unknown');
    await click(p, 'OK');
    await p.locator('input[type=text]').fill('jdbc/analytics-test');
    await click(p, 'Test');
    await see(p, 'Datasource connection');
    assert.equal(await p.getByText('The datasource could not be found').filter({ visible: true }).count(), 0);
    await click(p, 'OK');
    await click(p, 'OK');
    await text(p, 'Logs').waitFor({ timeout: 30000 });
  } finally {
    custom.stop();
  }
});

test('a datasource that cannot be loaded shows the start-up error, and no workbench', async () => {
  const home = newHome();
  writeFileSync(join(home, 'datasource.properties'),
    'dataStoreName=AnalyticsJTAStore\njavax.persistence.jtaDataSource=jdbc/missing\n');
  const broken = await startApp(home);
  try {
    const p = await browser.newPage();
    await p.goto(`${broken.url}/semarchy`);
    await see(p, 'Start-up error', 30000);
    const fields = await p.locator('textarea, input').evaluateAll((all) => all.map((f) => f.value).join('\n'));
    assert.match(fields, /The application cannot start/);
    assert.match(fields, /The datasource could not be loaded\./);
    assert.match(fields, /jakarta\.persistence\.PersistenceException/);
    await shot(p, 'init-error');
    await click(p, 'OK');
    await p.waitForTimeout(1000);
    assert.equal(await text(p, 'Window').count(), 0);
  } finally {
    broken.stop();
  }
});
