#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes),
# compiles their resources and src/main/res with aapt2, links them against Debian's framework-res.apk into
# target/resources.ap_ (read by Robolectric) and writes R.java for the app and each library package.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aapt $T/generated-sources/r
mkdir -p $T/aar $T/aapt $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
LIBS=(); PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/aapt/$n.zip
    LIBS+=(-R $T/aapt/$n.zip)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.recyclerview ] && PKGS+=("$p")
  fi
done
# the ids that src/main/java/androidx/recyclerview/R.java fixes
python3 - > $T/aapt/stable-ids.txt <<'PY'
import re
cur = None
for line in open("src/main/java/androidx/recyclerview/R.java"):
    m = re.search(r"class (\w+) \{", line)
    if m: cur = m.group(1)
    m = re.search(r"int (\w+) = (\d+);", line)
    if m and cur in ("attr", "dimen", "id"):
        print(f"com.valterix.camera:{cur}/{m.group(1)} = 0x{int(m.group(2)):08x}")
PY
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
EXTRA=$(IFS=:; echo "${PKGS[*]}"):com.bigkoo.alertview
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${LIBS[@]}" $T/aapt/app.zip --java $T/generated-sources/r --extra-packages "$EXTRA" \
  --stable-ids $T/aapt/stable-ids.txt $( [ -d src/main/assets ] && echo -A src/main/assets )
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valterix.camera
android_merged_assets=$PWD/src/main/assets
P
