#!/usr/bin/env bash
# Builds the analytics application and starts it in Equinox with RAP 3.29: bash start.sh
# Settings (environment):
#   TORRIMEX_HOME  the home folder of every file the application reads and writes (default ~/.torrimex)
#   PORT           the HTTP port (default 8080); the server listens on 127.0.0.1
#   JNDI_NAME      the name the JNDI stand-in serves a data source under (default jdbc/analytics)
#   JNDI_URL       the JDBC URL of that data source (default: an H2 file under the home folder)
#   SKIP_BUILD=1   start what target/runtime already holds
set -euo pipefail
cd "$(dirname "$0")"
[ "${SKIP_BUILD:-}" = 1 ] || mvn -q -B -DskipTests package
PORT=${PORT:-8080}
HOME_DIR=$(mkdir -p "${TORRIMEX_HOME:-$HOME/.torrimex}" && cd "${TORRIMEX_HOME:-$HOME/.torrimex}" && pwd)
RUNTIME=$PWD/target/runtime
CONF=$RUNTIME/configuration/$PORT
mkdir -p "$CONF"
bundles=""
for jar in "$RUNTIME"/plugins/*.jar; do
  case "${jar##*/}" in
    org.eclipse.osgi.jar) continue ;;
    org.eclipse.equinox.common.jar|org.apache.felix.scr.jar) level="@2:start" ;;
    *) level="@4:start" ;;
  esac
  # fragments are attached to their host, not started
  unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Fragment-Host' && level=""
  bundles="$bundles${bundles:+,}reference:file:$jar$level"
done
cat > "$CONF/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.ignoreApp=true
osgi.noShutdown=true
org.osgi.service.http.port=$PORT
org.eclipse.equinox.http.jetty.http.host=127.0.0.1
INI
echo "Analytics: http://127.0.0.1:$PORT/semarchy"
exec java -Dtorrimex.home="$HOME_DIR" \
  -Djava.naming.factory.initial=standin.naming.DataSourceContextFactory \
  -Dtorrimex.jndi.name="${JNDI_NAME:-jdbc/analytics}" \
  ${JNDI_URL:+-Dtorrimex.jndi.url="$JNDI_URL"} \
  -jar "$RUNTIME/plugins/org.eclipse.osgi.jar" -configuration "$CONF" -data "$HOME_DIR/workspace" -clean -consoleLog
