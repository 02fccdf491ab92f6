#!/bin/sh
# Links every file of src/main/java into target/java-src, the build's only Java source folder,
# except the files named in build/excluded.txt (one path a line, relative to src/main/java; # comments).
# javac sees no excluded file, so none comes back in through the source path.
set -e
cd "$(dirname "$0")/.."
OUT=target/java-src; rm -rf $OUT; mkdir -p $OUT
sed 's/#.*//; s/[[:space:]]*$//' build/excluded.txt | grep -v '^$' | sort -u > target/excluded.sorted
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) | comm -23 - target/excluded.sorted | while read f; do
  mkdir -p "$OUT/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$OUT/$f"
done
echo "sources: $(find $OUT -name '*.java' | wc -l) files in the build, $(wc -l < target/excluded.sorted) excluded"
