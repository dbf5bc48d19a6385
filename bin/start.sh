#!/usr/bin/env bash
# Starts webbace for a try: the services (bin/services.sh), the stand-ins of stubs/, then the built war
# in Jetty on http://localhost:8080/webbace/ (Ctrl+C stops Jetty; the stand-ins keep running).
set -e
cd "$(dirname "$0")/.."
bash bin/services.sh
bash stubs/start.sh
exec mvn -B -DskipTests jetty:run-war
