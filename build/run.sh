#!/bin/bash
# The start command: builds if needed, starts the server stand-in and runs the app under Robolectric from its
# launcher, signing in with the given e-mail and password (default: the seeded learner). Prints each screen and
# writes its screenshot to target/run/. Usage: bash build/run.sh [email password]
set -euo pipefail
cd "$(dirname "$0")/.."
EMAIL=${1:-learner@example.com}
PASSWORD=${2:-learner123}
[ -d target/aapt ] || sh build/aar-prep.sh
rm -rf target/run
mvn -B -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false \
  "-DargLine.extra=-Drun.email=$EMAIL -Drun.password=$PASSWORD" | grep -v '^\[Robolectric\]\|^$'
