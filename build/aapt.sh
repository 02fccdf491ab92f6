#!/bin/sh
# Run from the project dir (Maven: exec-maven-plugin in generate-sources).
# $1 = class path file written by dependency:build-classpath (runtime scope); every entry X.jar
# with a sibling X.aar (put there by build/aar-prep.sh) is an AAR whose res/ is used.
# Output: target/aapt/gen (R.java for bni.schoox, core.schoox and each library package whose R the AAR code uses),
#         target/aapt/app.ap_ (resources + assets),
#         target/aapt/test-res/com/android/tools/test_config.properties
set -e
CP=$1; OUT=target/aapt; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $OUT; mkdir -p $OUT/gen $OUT/aar $OUT/test-res/com/android/tools src/main/assets
RES="-S src/main/res"; JARS=
for jar in $(tr ':' ' ' < $CP); do
  aar=${jar%.jar}.aar; [ -f "$aar" ] || continue
  x=$OUT/aar/$(basename ${jar%.jar}); mkdir -p $x
  JARS="$JARS $jar"
  unzip -qo $aar 'res/*' -d $x 2>/dev/null || continue
  # make aapt2-era AAR resources digestible for aapt 1 + the API 29 framework:
  rm -rf $x/res/*-v3[0-9]*                                  # qualifiers for API 30+
  find $x/res -path '*/values*/*.xml' -exec sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\([<"]\\)#\2\\1#g|p' {} + > $x/macros.sed
  grep -rl '@macro/' $x/res | xargs -r sed -i -f $x/macros.sed
  find $x/res -name '*.xml' -exec sed -i -e '/^ *<macro /d' \
    -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
    -e 's|"@id/|"@+id/|g' {} +
  RES="$RES -S $x/res"
done
# R classes: app package, core.schoox, and every package whose R is referenced from AAR bytecode
# (only names under the jars' top folders: the byte before a class name in the constant pool can look like a letter)
for j in $JARS; do unzip -Z1 $j 2>/dev/null | grep / ; done | cut -d/ -f1 | sort -u > $OUT/pkgs.txt
PKGS=core.schoox:$(for j in $JARS; do unzip -p $j '*.class' 2>/dev/null || true; done | grep -ao '[A-Za-z0-9_/]*/R\$' \
  | sed 's|/R\$||; p; s|^.||' | sort -u | grep -v '^android$' | grep -E "^($(cut -d/ -f1 $OUT/pkgs.txt | sort -u | paste -sd'|'))/" | tr / . | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages $PKGS \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets -I $FW -J $OUT/gen -F $OUT/app.ap_
find $OUT/gen -name R.java -exec sed -i '/^ *\/\*\*/,/\*\//d' {} +     # drop javadoc: 4x smaller, faster javac
B=$(pwd)
cat > $OUT/test-res/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$OUT/app.ap_
android_custom_package=bni.schoox
P
