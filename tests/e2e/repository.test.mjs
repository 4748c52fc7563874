// Job 7: the repository pages: the Repository node, Metadata Configurations, Deployment Schemes and Delivery Projects.
import { after, before, test } from 'node:test';
import assert from 'node:assert/strict';
import { cpSync, readFileSync, writeFileSync } from 'node:fs';
import { join } from 'node:path';
import { check, click, freePort, newHome, openBrowser, openWorkbench, preferencePage, row, see, shot, startApp,
  text } from './app.mjs';

const resources = new URL('../../src/test/resources/', import.meta.url).pathname;
const TEST = 'second.repository/TEST', DEV = 'sample.repository/DEV', PROD = 'sample.repository/PROD';
const SCHEMES = ['sample/production', 'sample/customers_daily_scheme', 'sample/api_v1_scheme'];

let app, browser, page;
before(async () => {
  const home = newHome();
  cpSync(join(resources, 'repository'), join(home, 'repositories'), { recursive: true });
  writeFileSync(join(home, 'torrimex.logs'), readFileSync(join(resources, 'logs/torrimex.logs'), 'utf8')
    .replaceAll('@UP_PORT@', await freePort()).replaceAll('@DOWN_PORT@', await freePort()));
  app = await startApp(home);
  browser = await openBrowser();
  page = await openWorkbench(browser, app);
  await text(page, 'Logs').waitFor({ timeout: 30000 });
  // the repository files refer to the runtimes of the old logs file
  await preferencePage(page, 'Runtimes');
  await check(page, 'Local runtime');
  await check(page, 'Refusing runtime');
  await apply('The runtimes have been migrated.');
  await click(page, 'Cancel');
});
after(async () => {
  await browser?.close();
  writeFileSync('/tmp/repo-e2e/out.txt', app?.output() ?? ''); app?.stop();
});

async function apply(message, button = 'OK') {
  await click(page, 'Apply');
  await see(page, message);
  await click(page, button);
}
// The shown boxes of a label, left to right (a label listed in two tables has two)
async function boxes(label) {
  const all = [];
  for (const l of await page.getByText(label, { exact: true }).all()) {
    const b = await l.boundingBox();
    if (b && b.x > 0) all.push(b);
  }
  return all.sort((a, b) => a.x - b.x);
}
// Clicks a label in the left (choice) or right (selected) table; with Control it joins the selection
async function pick(label, right = false, key = '') {
  const b = (await boxes(label)).at(right ? -1 : 0);
  if (key) await page.keyboard.down(key);
  await page.mouse.click(b.x + b.width / 2, b.y + b.height / 2);
  if (key) await page.keyboard.up(key);
  await page.waitForTimeout(300);
}
// The labels of the right table, top to bottom
async function selected(...labels) {
  const tops = [];
  for (const l of labels) if ((await boxes(l)).length > 1) tops.push([(await boxes(l)).at(-1).y, l]);
  return tops.sort((a, b) => a[0] - b[0]).map(([, l]) => l);
}
// The text fields and combos of the page, top to bottom
async function fields() {
  const all = [];
  for (const f of await page.locator('input[type=text]').filter({ visible: true }).all()) {
    const b = await f.boundingBox();
    if (b.x > 320) all.push([b, f]);
  }
  return all.sort((a, b) => a[0].y - b[0].y).map(([, f]) => f);
}
// Opens a combo by its arrow and clicks an item of its list
async function choose(combo, item) {
  const b = await combo.locator('..').boundingBox();
  await page.mouse.click(b.x + b.width - 8, b.y + b.height / 2);
  await page.waitForTimeout(300);
  await click(page, item);
}

test('the Repository node opens an empty page', async () => {
  await preferencePage(page, 'Repository');
  await page.waitForTimeout(500);
  assert.equal((await fields()).length, 0);
  assert.equal(await text(page, 'Apply').count(), 0);
  await shot(page, 'repository-node');
  await click(page, 'Cancel');
});

test('Metadata Configurations: Down moves two neighbouring rows; Apply migrates the chosen confs', async () => {
  await preferencePage(page, 'Metadata Configurations');
  for (const conf of [TEST, DEV, PROD]) await text(page, conf).waitFor();
  for (const conf of [DEV, PROD, TEST]) {
    await pick(conf);
    await click(page, 'Add');
  }
  assert.deepEqual(await selected(TEST, DEV, PROD), [DEV, PROD, TEST]);
  page.on('request', (r) => { if (r.postData()?.includes('selection')) console.log('REQ', r.postData()); });
  page.on('response', async (r) => { if (r.url().includes('semarchy')) { const t = await r.text().catch(() => ''); if (t.includes('selection')) console.log('RESP', t.slice(0, 1500)); } });
  await pick(DEV, true);
  await pick(PROD, true, 'Control');
  await click(page, 'Down');
  assert.deepEqual(await selected(TEST, DEV, PROD), [TEST, DEV, PROD]);
  await shot(page, 'dbg-down');
  await click(page, 'Up');
  await shot(page, 'dbg-up');
  assert.deepEqual(await selected(TEST, DEV, PROD), [DEV, PROD, TEST]);
  await pick(TEST, true);
  await click(page, 'Remove');
  assert.deepEqual(await selected(TEST, DEV, PROD), [DEV, PROD]);
  await (await fields())[0].fill('Migrated');
  await apply('The metadata configurations have been migrated.');
  await shot(page, 'repository-md');
  // the schemes refer to confs named DEV and PROD
  await pick(PROD, true);
  await click(page, 'Remove');
  await (await fields())[0].fill('DEV');
  await apply('The metadata configurations have been migrated.');
  await pick(DEV, true);
  await click(page, 'Remove');
  await pick(PROD);
  await click(page, 'Add');
  await (await fields())[0].fill('PROD');
  await apply('The metadata configurations have been migrated.');
  await click(page, 'Cancel');
});
