#!/usr/bin/env bash
# Builds the application and runs all its tests: bash test.sh
# JUnit tests run in the Maven build; the browser tests start the built application (start.sh) on
# ports and home folders of their own and drive it in headless Chromium (/usr/bin/chromium).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B package
cd tests/e2e
[ -d node_modules/playwright-core ] || npm install --no-audit --no-fund
node --test --test-concurrency=1 .
