// Jobs 4 (perspective switching), 7 (logs pages), 8 (logs actions), 9 (LogView) and 10 (time-out).
import { after, before, test } from 'node:test';
import assert from 'node:assert/strict';
import { readFileSync, writeFileSync } from 'node:fs';
import { createServer } from 'node:net';
import { join } from 'node:path';
import { check, click, freePort, menu, newHome, openBrowser, openWorkbench, preferencePage, row, see, shot,
  startApp, struck, text } from './app.mjs';

// The old logs file: a runtime on a port this test listens on, one on a port that refuses, a log
// database that connects and one that does not; preferences with a time-out of 1 minute.
const listener = createServer((socket) => socket.end());
async function oldLogsHome() {
  const home = newHome();
  const logs = readFileSync(new URL('../../src/test/resources/logs/torrimex.logs', import.meta.url), 'utf8')
    .replaceAll('@UP_PORT@', listener.address().port).replaceAll('@DOWN_PORT@', await freePort())
    .replace('HTTPSessionTimeout="45"', 'HTTPSessionTimeout="1"');
  writeFileSync(join(home, 'torrimex.logs'), logs);
  return home;
}

let app, browser, page;
before(async () => {
  await new Promise((listening) => listener.listen(0, '127.0.0.1', listening));
  app = await startApp(await oldLogsHome());
  browser = await openBrowser();
  page = await openWorkbench(browser, app);
  await text(page, 'Logs').waitFor({ timeout: 30000 });
});
after(async () => {
  await browser?.close();
  app?.stop();
  listener.close();
});

async function apply(message) {
  await click(page, 'Apply');
  await see(page, message);
  await click(page, 'OK');
}

test('Runtimes and Log Databases pages migrate the checked entries; LogView shows their status', async () => {
  await preferencePage(page, 'Runtimes');
  await check(page, 'Local runtime');
  await check(page, 'Refusing runtime');
  await apply('The runtimes have been migrated.');
  assert.ok(await struck(page, 'Local runtime'));
  await click(page, 'Log Databases');
  await check(page, 'Memory log database');
  await check(page, 'Missing log database');
  await apply('The log databases have been migrated.');
  assert.ok(await struck(page, 'Missing log database'));
  await shot(page, 'logs-rdbms');
  await click(page, 'Cancel');
  await page.waitForTimeout(3500);
  assert.match(await row(page, 'Local runtime'), /Connected/);
  assert.match(await row(page, 'Refusing runtime'), /Error/);
  assert.match(await row(page, 'Memory log database'), /Connected/);
  assert.match(await row(page, 'Missing log database'), /Error/);
  await shot(page, 'logview');
});

test('Profiles page: a profile is migrated only once the profiles it uses are', async () => {
  await preferencePage(page, 'Profiles');
  await check(page, 'Everything');
  await apply('The profiles have been migrated.');
  assert.ok(!(await struck(page, 'Everything')));
  await check(page, 'Base');
  await apply('The profiles have been migrated.');
  assert.ok(await struck(page, 'Base'));
  await check(page, 'Everything');
  await apply('The profiles have been migrated.');
  assert.ok(await struck(page, 'Everything'));
  await shot(page, 'profiles');
  await click(page, 'Cancel');
});

test('Migration page imports preferences and statistics; the new time-out (minutes) keeps the session', async () => {
  await preferencePage(page, 'Migration');
  await click(page, 'Import Preferences');
  await click(page, 'Import Statistics');
  await click(page, 'Apply');
  await see(page, 'The current preferences will be replaced by the old ones. Continue?');
  await click(page, 'Yes');
  await see(page, 'The statistics have been migrated.');
  await click(page, 'OK');
  await click(page, 'Cancel');
  // a time-out of 1 minute taken as seconds would end the session now
  await page.waitForTimeout(3000);
  await menu(page, 'Help', 'About');
  await text(page, '1.0.0').waitFor();
  await click(page, 'OK');
});

test('File > Open Logs Editor opens the logs editor, and the window switches to the Default perspective', async () => {
  await text(page, 'Information').waitFor();
  await menu(page, 'File', 'Open Logs Editor');
  await text(page, 'Everything').waitFor();
  await text(page, 'Information').waitFor({ state: 'detached' });
  await shot(page, 'logs-editor');
});

test('File > Migrate Logs migrates the whole old logs file into a new store', async () => {
  const fresh = await startApp(await oldLogsHome());
  try {
    const p = await openWorkbench(browser, fresh);
    await text(p, 'Logs').waitFor({ timeout: 30000 });
    await menu(p, 'File', 'Migrate Logs');
    await see(p, 'The old logs file has been migrated.');
    await click(p, 'OK');
    await p.waitForTimeout(3500);
    assert.match(await row(p, 'Local runtime'), /Connected/);
    assert.match(await row(p, 'Missing log database'), /Error/);
  } finally {
    fresh.stop();
  }
});
