// Job 7: the repository pages: the Repository node, Metadata Configurations, Deployment Schemes and Delivery Projects.
import { after, before, test } from 'node:test';
import assert from 'node:assert/strict';
import { execFileSync } from 'node:child_process';
import { cpSync, readFileSync, writeFileSync } from 'node:fs';
import { join } from 'node:path';
import { box, check, click, freePort, newHome, openBrowser, openWorkbench, preferencePage, row, see, shot, startApp,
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
  app?.stop();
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
async function add(...confs) {
  for (const conf of confs) {
    await pick(conf);
    await click(page, 'Add');
  }
}
// The labels of the right table, top to bottom
async function selected(...labels) {
  const tops = [];
  for (const l of labels) if ((await boxes(l)).length > 1) tops.push([(await boxes(l)).at(-1).y, l]);
  return tops.sort((a, b) => a[0] - b[0]).map(([, l]) => l);
}
// The text fields and combos of the page, top to bottom (below the filter field of the pages' tree,
// wherever the page is scrolled)
async function fields() {
  const all = [];
  for (const f of await page.locator('input[type=text]').filter({ visible: true }).all()) {
    const b = await f.boundingBox();
    if (b.y > 80) all.push([b, f]);
  }
  return all.sort((a, b) => a[0].y - b[0].y).map(([, f]) => f);
}
// The check box image of a table row (checked and unchecked differ)
async function mark(label) {
  await page.mouse.move(1, 1);
  const b = await box(page, label);
  return page.evaluate(({ x, y }) => getComputedStyle(document.elementFromPoint(x, y)).backgroundImage,
    { x: b.x - 35, y: b.y + b.height / 2 });
}
// Sets a scheme's target in its table cell: a first click opens the cell's combo (the page scrolls to
// it), a second its list; Enter keeps the item
async function setTarget(scheme, deployment) {
  const { y, height } = await box(page, scheme);
  for (let i = 0; i < 2; i++) {
    await page.mouse.click((await box(page, 'Target deployment')).x + 40, y + height / 2);
    await page.waitForTimeout(500);
  }
  await click(page, deployment);
  await page.keyboard.press('Enter');
  await page.waitForTimeout(500);
}
// Opens a combo by its arrow, right of its field, and clicks an item of its list
async function choose(combo, item) {
  const b = await combo.locator('..').boundingBox();
  await page.mouse.click(b.x + b.width + 15, b.y + b.height / 2);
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
  await add(DEV, PROD, TEST);
  assert.deepEqual(await selected(TEST, DEV, PROD), [DEV, PROD, TEST]);
  await pick(DEV, true);
  await pick(PROD, true, 'Control');
  await click(page, 'Down');
  assert.deepEqual(await selected(TEST, DEV, PROD), [TEST, DEV, PROD]);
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
  await add(PROD);
  await (await fields())[0].fill('PROD');
  await apply('The metadata configurations have been migrated.');
  await click(page, 'Cancel');
});

test('Deployment Schemes: a deployment needs a name; a scheme with missing references cannot be checked', async () => {
  await preferencePage(page, 'Deployment Schemes');
  for (const scheme of ['second/file_scheme', ...SCHEMES]) await text(page, scheme).waitFor();
  await apply('Name a deployment first.');
  const unchecked = await mark(SCHEMES[0]);
  await check(page, 'second/file_scheme');
  assert.equal(await mark('second/file_scheme'), unchecked);
  for (const scheme of SCHEMES) await check(page, scheme);
  for (const scheme of SCHEMES) assert.notEqual(await mark(scheme), unchecked);
  await (await fields())[0].fill('Production env 2');
  await apply('The deployment schemes have been migrated.');
  await shot(page, 'repository-scheme');
  // again into the deployment just made: in the same dialog, the combo offers it and has it chosen
  assert.equal(await (await fields())[0].inputValue(), 'Production env 2');
  await choose((await fields())[0], 'Production env 2');
  // (that it adds no duplicate links is not shown on screen)
  await apply('The deployment schemes have been migrated.');
  await click(page, 'Cancel');
  // a second deployment, the target of one scheme of the first delivery project
  await preferencePage(page, 'Deployment Schemes');
  await check(page, SCHEMES[1]);
  await (await fields())[0].fill('Test env');
  await apply('The deployment schemes have been migrated.');
  await click(page, 'Cancel');
});

test('Delivery Projects: a repository migrates into a delivery project named after it', async () => {
  await preferencePage(page, 'Delivery Projects');
  const [repos, name, , target] = await fields();
  // a repository chosen before, its scheme left without target, does not block this one's Apply
  await choose(repos, 'second');
  await choose(repos, 'sample');
  assert.equal(await name.inputValue(), 'sample');
  for (const scheme of ['production', 'customers_daily_scheme', 'api_v1_scheme']) await text(page, scheme).waitFor();
  await choose(target, 'Production env 2');
  await click(page, 'Set for all');
  assert.match(await row(page, 'production'), /Production env 2/);
  await setTarget('customers_daily_scheme', 'Test env');
  assert.match(await row(page, 'customers_daily_scheme'), /Test env/);
  await shot(page, 'repository-repo');
  await apply('Repository has been successfully migrated');
  assert.equal(await name.inputValue(), '');
});

test('Delivery Projects: an existing project name is refused; another name and strategy migrate', async () => {
  const [repos, name, strategy, target] = await fields();
  await choose(repos, 'sample');
  await choose(target, 'Production env 2');
  await click(page, 'Set for all');
  await apply('A delivery project with this name already exists. Choose another name.');
  await name.fill('sample by process');
  await choose(strategy, 'create a target Package Manager for each source Process');
  await apply('Repository has been successfully migrated');
});

test('Delivery Projects: a repository whose metadata is not migrated is refused', async () => {
  const [repos, , , target] = await fields();
  await choose(repos, 'second');
  await choose(target, 'Production env 2');
  await click(page, 'Set for all');
  await apply('The migration couldn\'t process because the Repository Metadata hasn\'t been migrated yet', 'Ok');
  await click(page, 'Cancel');
});

// Fails while InlineFeatureEditor's Up follows the selection's order, which RAP reverses after Down
test('Metadata Configurations: Up moves two neighbouring rows back after Down', async () => {
  await preferencePage(page, 'Metadata Configurations');
  await add(DEV, PROD, TEST);
  await pick(DEV, true);
  await pick(PROD, true, 'Control');
  await click(page, 'Down');
  await click(page, 'Up');
  assert.deepEqual(await selected(TEST, DEV, PROD), [DEV, PROD, TEST]);
  await click(page, 'Cancel');
});

// Fails while the targets of the schemes shown before a new choice of repository are kept
test('Delivery Projects: each project is linked to the deployments of its own schemes', async () => {
  app.stop();
  const h2 = new URL('../../target/runtime/plugins/h2.jar', import.meta.url).pathname;
  const sql = 'SELECT p.RESOURCENAME, d.RESOURCENAME FROM REPO_REPOSITORYDEPLOYMENT r '
    + 'JOIN REPO_DELIVERYPROJECT p ON r.PROJECT_DB_ID = p.DB_ID JOIN REPO_DEPLOYMENT d ON r.DEPLOYMENT_DB_ID = d.DB_ID ORDER BY 1, 2';
  let out;
  for (let i = 0; !out; i++) {
    try {
      out = execFileSync('java', ['-cp', h2, 'org.h2.tools.Shell', '-url', `jdbc:h2:file:${app.home}/webapp`,
        '-user', 'sa', '-password', '', '-sql', sql], { stdio: 'pipe' }).toString();
    } catch (e) {
      // the store stays locked until the stopped application is gone
      if (i === 20) throw e;
      await new Promise((r) => setTimeout(r, 500));
    }
  }
  const links = out.split('\n').filter((l) => l.includes(' | ')).slice(1).map((l) => l.split('|').map((c) => c.trim()));
  assert.deepEqual(links, [['sample', 'Production env 2'], ['sample', 'Test env'], ['sample by process', 'Production env 2']]);
});
