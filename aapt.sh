#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from ${basedir}, after
# maven-dependency-plugin copied the AARs to target/aar/{main,test}.
# 1. unpacks each AAR: classes.jar (+ libs/*.jar) -> target/classes (test-only AARs -> target/test-classes)
# 2. aapt: links src/main/res + every AAR's res against the API-29 framework-res.apk (FRAMEWORK_RES overrides)
#    -> target/resources.ap_
#    and R.java for every library package; checks the app's ids equal the hand-written R.java, drops aapt's copy
# 3. compiles the library R classes into target/classes
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
export LC_ALL=C
T=target FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
GEN=$T/generated-sources/r
ASSETS=src/main/assets; [ -d $ASSETS ] || ASSETS=$T/assets
rm -rf $T/aar-x $GEN && mkdir -p $T/aar-x $GEN $T/classes $T/test-classes/com/android/tools $ASSETS
res=() resdirs=() pkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
    [ $scope = main ] && [ -d "$d/res" ] && res+=(-S "$d/res") resdirs+=("$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# aapt 1 knows no res/navigation type: stage the app's res with navigation graphs as xml resources
# (public.xml pins them at the 0x7f10 type id, so R.navigation.* ids stay valid; getXml() reads them alike)
rm -rf $T/app-res && cp -r src/main/res $T/app-res
for d in $T/app-res/navigation*; do [ -d "$d" ] || continue
  x=$T/app-res/xml${d##*/navigation}; mkdir -p "$x"; mv "$d"/* "$x"/; rmdir "$d"; done
sed -i 's/type="navigation"/type="xml"/' $T/app-res/values/public.xml
# aapt 1 wants pinned ids declared in values, and resolves no @id/x that a layout declares further down:
# declare every id named in public.xml or any layout/xml file (app's and libraries') as a values item
{ echo '<resources>'
  { sed -n 's#.*<public type="id" *name="\([^"]*\)".*#\1#p' $T/app-res/values/public.xml
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' $T/app-res "${resdirs[@]}" | sed -E 's#@\+?id/##'; } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/app-res/values/all-ids.xml
# aapt 1 is stricter than aapt2, which built these AARs: rewrite <id name=".."/> (lifecycle, savedstate)
# and drop format= on redeclared android: attrs inside declare-styleable (constraintlayout 2.1)
find $T/aar-x/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml -A $ASSETS \
  -S $T/app-res "${res[@]}" --extra-packages "$extra" -J $GEN -F $T/resources.ap_

# the ids aapt assigned to the resources the app defines must equal the hand-written R.java
# (R.java also names resources the app does not use: those need not exist)
norm() { awk '/static final class/{c=$5} /static final int /{gsub(/[ ;]/,""); sub(/publicstaticfinalint/,""); print c"."$0}' "$1" | sort -t= -k1,1; }
appR=$GEN/${APP_PKG//.//}/R.java
bad=$(join -t= <(norm src/main/java/${APP_PKG//.//}/R.java | sed 's/^navigation\./xml./' | sort -t= -k1,1) <(norm $appR) | awk -F= '$2 != $3')
[ -z "$bad" ] || { echo "hand-written R.java disagrees with aapt's resource table (name=R.java=aapt):"; echo "$bad"; exit 1; }
rm "$appR"

javac -nowarn -encoding UTF-8 -d $T/classes $(find $GEN -name R.java)

rm -rf $T/aar   # so that copy-dependencies copies afresh next time (no stale versions)

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$ASSETS
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
P
