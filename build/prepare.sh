#!/usr/bin/env bash
# Build step (generate-resources): puts the classes of the AARs on the class path and packages
# res/, assets and the manifest with aapt, pinning every id to the number the committed R.java gives.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-jars
for aar in $t/aars/*.aar; do
  jar=$t/aar-jars/$(basename "$aar" .aar).jar
  unzip -p "$aar" classes.jar > "$jar"
  unzip -qo "$jar" -d $t/classes
done
rm -rf $t/res && cp -r src/main/res $t/res
java build/GenPublic.java src/main/java/cn/mivorio/house/admin/R.java $t/res
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S $t/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
