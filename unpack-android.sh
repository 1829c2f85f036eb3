#!/bin/bash
# Unzips the classes of the AARs that Maven copied to target/aars (androidx.test's into the test
# classes, the others into the main classes) and has aapt make R and the resource apk.
# Argument: the framework-res.apk that aapt links against.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r target/aar-res
for aar in target/aars/*.aar; do
  out=target/classes
  case "$(basename "$aar")" in androidx.test.*) out=target/test-classes ;; esac
  unzip -o -q "$aar" classes.jar -d target/aar-tmp
  unzip -o -q target/aar-tmp/classes.jar -d "$out"
done
unzip -o -q target/aars/com.android.support.recyclerview-v7.aar 'res/*' -d target/aar-res
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.recyclerview \
  -M src/main/AndroidManifest.xml -S src/main/res -S target/aar-res/res -A src/main/assets \
  -I "$1" -J target/generated-sources/r -F target/app.ap_
