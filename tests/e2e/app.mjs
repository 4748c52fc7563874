// Starts the application as the README's start command does, on a free port and a home folder of the
// test's own, and opens it in headless Chromium.
import { spawn } from 'node:child_process';
import { mkdtempSync } from 'node:fs';
import { createServer } from 'node:net';
import { tmpdir } from 'node:os';
import { join } from 'node:path';
import { chromium } from 'playwright-core';

const root = new URL('../..', import.meta.url).pathname;

export function freePort() {
  return new Promise((resolve) => {
    const server = createServer().listen(0, '127.0.0.1', () => {
      const { port } = server.address();
      server.close(() => resolve(port));
    });
  });
}

export function newHome() {
  return mkdtempSync(join(tmpdir(), 'analytics-home-'));
}

export async function startApp(home = newHome(), env = {}) {
  const port = await freePort();
  const child = spawn('bash', [join(root, 'start.sh')], {
    env: { ...process.env, SKIP_BUILD: '1', PORT: String(port), TORRIMEX_HOME: home, ...env },
    stdio: ['ignore', 'pipe', 'pipe'], detached: true,
  });
  let output = '';
  child.stdout.on('data', (d) => { output += d; });
  child.stderr.on('data', (d) => { output += d; });
  const url = `http://127.0.0.1:${port}`;
  for (let i = 0; i < 120; i++) {
    try {
      if ((await fetch(`${url}/semarchy`)).ok) break;
    } catch { /* not up yet */ }
    if (child.exitCode !== null) throw new Error(`the application stopped:\n${output}`);
    await new Promise((r) => setTimeout(r, 500));
  }
  return {
    url, home, port, output: () => output,
    stop: () => { try { process.kill(-child.pid, 'SIGKILL'); } catch { /* gone */ } },
  };
}

export async function openBrowser() {
  return chromium.launch({
    executablePath: '/usr/bin/chromium',
    args: ['--no-sandbox', '--disable-gpu', '--disable-background-networking', '--disable-component-update',
      '--disable-sync', '--no-first-run'],
  });
}

// Opens the application in a new page; on a new home folder, answers the datasource dialog with the default.
export async function openWorkbench(browser, app, { chooseDefault = true } = {}) {
  const page = await browser.newPage({ viewport: { width: 1280, height: 800 } });
  await page.goto(`${app.url}/semarchy`);
  if (chooseDefault) {
    await text(page, 'Default datasource (embedded database)').waitFor();
    await click(page, 'OK');
  }
  return page;
}

// RAP keeps hidden copies of some texts: only shown ones count
export const text = (page, s) => page.getByText(s, { exact: true }).filter({ visible: true }).last();
// Waits for a message, which a dialog may show with other lines
export const see = (page, s, timeout = 10000) => page.getByText(s).filter({ visible: true }).last().waitFor({ timeout });
export async function click(page, s) {
  await text(page, s).click();
  await page.waitForTimeout(300);
}
// Opens a menu of the menu bar and clicks one of its items
export async function menu(page, ...path) {
  for (const item of path) await click(page, item);
}
// The box of the leftmost shown label of that text (RAP keeps hidden copies of some texts at 0,0)
export async function box(page, label) {
  const boxes = [];
  for (const l of await page.getByText(label, { exact: true }).all()) {
    const b = await l.boundingBox();
    if (b && b.x > 0) boxes.push(b);
  }
  return boxes.sort((a, b) => a.x - b.x)[0];
}
// Opens a tree node by its expand arrow, left of its label (and of its check box and image)
export async function expand(page, label, dx = 9) {
  const b = await box(page, label);
  await page.mouse.click(b.x - dx, b.y + b.height / 2);
  await page.waitForTimeout(500);
}
// Clicks the check box of a table or tree row, left of the row's image and label
export async function check(page, label, dx = 35) {
  const b = await box(page, label);
  await page.mouse.click(b.x - dx, b.y + b.height / 2);
  await page.waitForTimeout(400);
}
// The texts shown on the same line as a label, left to right (a table row)
export async function row(page, label) {
  const b = await box(page, label);
  return page.evaluate(({ y, h }) => [...document.querySelectorAll('div')]
    .filter((d) => d.childNodes.length === 1 && d.firstChild.nodeType === 3 && d.offsetParent)
    .map((d) => ({ t: d.textContent, r: d.getBoundingClientRect() }))
    .filter(({ r }) => Math.abs(r.y + r.height / 2 - (y + h / 2)) < 4)
    .sort((a, b) => a.r.x - b.r.x).map(({ t }) => t).join(' | '), { y: b.y, h: b.height });
}
// Whether a label is shown struck through (migrated entries)
export const struck = (page, label) => page.locator('del', { hasText: label }).filter({ visible: true }).first()
  .waitFor({ timeout: 3000 }).then(() => true, () => false);
// Opens Window > Preferences on one of the migration pages (the dialog keeps its last page and tree)
export async function preferencePage(page, name) {
  await menu(page, 'Window', 'Preferences');
  await text(page, 'Migration').waitFor();
  if (!(await text(page, 'Session Reports').isVisible())) await expand(page, 'Migration');
  if (['Metadata Configurations', 'Deployment Schemes', 'Delivery Projects'].includes(name)
      && !(await text(page, 'Delivery Projects').isVisible())) await expand(page, 'Repository');
  await click(page, name);
}
export async function shot(page, name) {
  await page.screenshot({ path: join(tmpdir(), `${name}.png`) });
}
