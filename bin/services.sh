#!/usr/bin/env bash
# Installs from Debian's packages, where missing, and starts on localhost what webbace needs:
# PostgreSQL with the database and user of config/jdbc.properties and the schema, Redis of config/redis.properties,
# and python3 for the stand-ins in stubs/. It can run again without harm.
set -euo pipefail
cd "$(dirname "$0")/.."

missing=()
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || missing+=(postgresql)
command -v redis-server >/dev/null || missing+=(redis-server)
command -v python3 >/dev/null || missing+=(python3)
if [ ${#missing[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# PostgreSQL
if [ -z "$(pg_lsclusters -h)" ]; then
	pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main >/dev/null
fi
read -r ver name _ <<<"$(pg_lsclusters -h | head -1)"
pg_ctlcluster "$ver" "$name" start >/dev/null 2>&1 || true
for _ in $(seq 30); do pg_isready -h localhost -q && break; sleep 1; done
admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(admin -c "select 1 from pg_roles where rolname = 'webbace'")" = 1 ] ||
	admin -c "create user webbace password 'PASSWORD_PLACEHOLDER'"
[ "$(admin -c "select 1 from pg_database where datname = 'webbace'")" = 1 ] ||
	admin -c "create database webbace owner webbace"
PGOPTIONS=--client-min-messages=warning PGPASSWORD=PASSWORD_PLACEHOLDER psql -h localhost -U webbace -d webbace -v ON_ERROR_STOP=1 -q \
	-f src/main/resources/sql/webbace-postgresql.sql

# Redis
if ! redis-cli -h localhost ping >/dev/null 2>&1; then
	redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --dir /var/lib/redis >/dev/null
fi
for _ in $(seq 30); do redis-cli -h localhost ping >/dev/null 2>&1 && break; sleep 1; done
echo "services: PostgreSQL and Redis are up on localhost"
