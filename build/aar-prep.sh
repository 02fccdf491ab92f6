#!/bin/sh
# Run BEFORE mvn: once, and again whenever dependencies change.
# For every dependency whose POM has <packaging>aar</packaging>: download the .aar into the local
# repo (type "aarfile", see .mvn/aar-handler) and install its classes.jar (+ libs/*.jar) next to it
# as the artifact's .jar, so Maven resolves AARs like jars.
set -e
cd "$(dirname "$0")/.."
W=target/aar-prep; rm -rf $W; mkdir -p $W
REPO=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')
mvn -B -q dependency:tree -Dverbose -DoutputFile=$W/tree.txt
# warn where Maven (nearest wins / dependencyManagement) picked a lower version than requested: Gradle takes the highest
grep -oE '[^ (]*:[^ ]* - (omitted for conflict with|version managed from) [^;)]*' $W/tree.txt | tr -d '[]' | while read c x; do
  w=${x##* }; v=$(echo $c | awk -F: '{print $(NF-1)}')
  case "$x" in *omitted*) lo=$w hi=$v;; *) lo=$v hi=$w;; esac
  [ "$(printf '%s\n%s\n' $lo $hi | sort -V | tail -1)" = "$lo" ] || echo "WARNING: $(echo $c | cut -d: -f1,2) uses $lo, $hi requested"
done | sort -u
sed -E 's/^[| +\\-]*//' $W/tree.txt | grep -v '^(' | cut -d' ' -f1 | awk -F: 'NF==5 {print $1" "$2" "$4}' | sort -u > $W/nodes.txt
: > $W/todo.txt
while read g a v; do
  d=$REPO/$(echo $g | tr . /)/$a/$v
  grep -q '<packaging>aar</packaging>' $d/$a-$v.pom 2>/dev/null && echo "$g $a $v $d" >> $W/todo.txt
done < $W/nodes.txt
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aar-fetch</artifactId><version>1</version><dependencies>'
  while read g a v d; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aarfile</type>"
    echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < $W/todo.txt
  echo '</dependencies></project>'; } > $W/pom.xml
mvn -B -q -f $W/pom.xml dependency:resolve
while read g a v d; do
  x=$W/x/$a-$v; mkdir -p $x/cls; unzip -qo $d/$a-$v.aar -d $x
  for j in $x/classes.jar $x/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $x/cls; done
  jar cfM $d/$a-$v.jar -C $x/cls .
  grep -qs "^$a-$v.jar>=" $d/_remote.repositories || echo "$a-$v.jar>=" >> $d/_remote.repositories
done < $W/todo.txt
echo "aar-prep: installed classes.jar of $(wc -l < $W/todo.txt) AARs as jars"
