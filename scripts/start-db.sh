#!/usr/bin/env bash
# Installs Debian's MariaDB (the stand-in for the MySQL server) when missing, starts it,
# and creates the database and user that the tests and the example use. Safe to run twice.
set -e
DB_NAME=${DB_NAME:-classtosqldb}
DB_USER=${DB_USER:-classtosqldb}
DB_PASSWORD=${DB_PASSWORD:-classtosqldb}
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update
  apt-get install -y mariadb-server
fi
service mariadb start
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'localhost';
SQL
