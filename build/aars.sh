#!/usr/bin/env bash
# Fetches the AARs the pom lists and unpacks each into target/aar/<artifactId>/, so that their classes.jar are
# there when the build resolves its classpath: run it once before `mvn`.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B dependency:copy@aars "$@"
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/classes.jar" ] && [ "$dir/classes.jar" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
done
