#!/usr/bin/env bash
# Starts webbace for a try: the services (bin/services.sh), the stand-ins of stubs/, then the built war
# in Jetty on http://localhost:8080/webbace/ (Ctrl+C stops Jetty; the stand-ins keep running).
set -e
cd "$(dirname "$0")/.."
# the key of the encrypt* settings; this machine's config/jdbc.properties was encrypted with this one
export WEBBACE_ENCRYPT_KEY="${WEBBACE_ENCRYPT_KEY:-BI@webbace#2016!}"
bash bin/services.sh
bash stubs/start.sh
exec mvn -B -DskipTests jetty:run-war
