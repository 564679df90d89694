#!/usr/bin/env bash
# Starts and stops the local WebDAV server (httpd.conf beside this script) on 127.0.0.1.
#   server/webdav.sh start   starts it unless it already runs, then prints its URL
#   server/webdav.sh stop    stops it by its pid
#   server/webdav.sh status  exits 0 while it runs
#   server/webdav.sh url     prints the URL (user and password: SIMPLENOTES_DAV_USER / _PASSWORD)
# Data, config, pid and logs live in SIMPLENOTES_DAV_HOME (default /tmp/simplenotes-webdav); the port
# is SIMPLENOTES_DAV_PORT (default 8089). Needs apache2-bin and apache2-utils.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export SN_DAV_HOME=${SIMPLENOTES_DAV_HOME:-/tmp/simplenotes-webdav}
export SN_DAV_PORT=${SIMPLENOTES_DAV_PORT:-8089}
user=${SIMPLENOTES_DAV_USER:-notes}
password=${SIMPLENOTES_DAV_PASSWORD:-notes-secret}
url="http://127.0.0.1:$SN_DAV_PORT/"
pidfile=$SN_DAV_HOME/httpd.pid

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }

case "${1:-}" in
  start)
    mkdir -p "$SN_DAV_HOME/data" "$SN_DAV_HOME/run"
    exec 9>"$SN_DAV_HOME/lock"
    flock 9
    if ! running; then
      htpasswd -bc "$SN_DAV_HOME/htpasswd" "$user" "$password" 2>/dev/null
      chown -R www-data:www-data "$SN_DAV_HOME/data" "$SN_DAV_HOME/run" 2>/dev/null || true
      apache2 -f "$here/httpd.conf" -k start 9>&-
    fi
    echo "$url" ;;
  stop)
    if running; then kill -TERM "$(cat "$pidfile")"; fi ;;
  status) running ;;
  url) echo "$url" ;;
  *) echo "usage: $0 start|stop|status|url" >&2; exit 2 ;;
esac
