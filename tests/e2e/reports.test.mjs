// Job 7: the Session Reports page converts .criteria files of the web-app home into navigator resources.
import { after, before, test } from 'node:test';
import assert from 'node:assert/strict';
import { mkdirSync, writeFileSync } from 'node:fs';
import { dirname, join } from 'node:path';
import { check, expand, newHome, openBrowser, openWorkbench, preferencePage, see, shot, startApp, struck, text,
  click } from './app.mjs';

let app, browser, page;
before(async () => {
  const home = newHome();
  for (const file of ['navigator/top.criteria', 'navigator/sales/q1/report.criteria',
    'users/alice/navigator/mine.criteria', 'users/bob/navigator/sub/other.criteria']) {
    mkdirSync(dirname(join(home, 'webapp', file)), { recursive: true });
    writeFileSync(join(home, 'webapp', file), `<criteria name="${file}"/>`);
  }
  app = await startApp(home);
  browser = await openBrowser();
  page = await openWorkbench(browser, app);
  await text(page, 'Logs').waitFor({ timeout: 30000 });
});
after(async () => {
  await browser?.close();
  app?.stop();
});

test('the page shows the public and private reports; Apply converts the checked ones', async () => {
  await preferencePage(page, 'Session Reports');
  for (const folder of ['sales', 'q1', 'alice', 'bob', 'sub']) await expand(page, folder, 53);
  for (const item of ['top', 'report', 'mine', 'other']) await text(page, item).waitFor();
  assert.ok(!(await struck(page, 'report')));
  await check(page, 'report');
  await check(page, 'mine');
  await click(page, 'Apply');
  await see(page, 'The checked session reports have been converted.');
  await click(page, 'OK');
  // the tree is built anew on refresh, closed below its second level
  for (const folder of ['sales', 'q1', 'alice']) await expand(page, folder, 53);
  assert.ok(await struck(page, 'report'));
  assert.ok(await struck(page, 'mine'));
  assert.ok(!(await struck(page, 'top')));
  await shot(page, 'reports');
  await click(page, 'Cancel');
});
