#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes into target/classes, and runs aapt over the app's and the AARs' resources to
# make R.java, target/resources.ap_ and Robolectric's test_config.properties. The classes of AARs
# that only the tests use go to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=target
rm -rf $t/aar $t/pinned $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/pinned/values $t/generated-sources/r $t/test-classes/com/android/tools
res_args=() packages=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
for a in $t/test-aars/*.aar; do
  if [ ! -f "$t/aars/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > $t/test-aar.jar
    unzip -qo $t/test-aar.jar -d $t/test-classes -x 'META-INF/*'
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt_run() {
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" -S $t/pinned \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_ "$@"
}
# androidx/cardview/R.java is checked in with fixed ids; aapt v1 keeps them only when every type
# is pinned, so its entries are pinned as given and one entry of every other type on a free type id.
echo '<resources/>' > $t/pinned/values/public.xml
aapt_run --output-text-symbols $t > /dev/null
python3 - "$t/R.txt" src/main/java/androidx/cardview/R.java > $t/pinned/values/public.xml <<'PY'
import re, sys
symbols, given = open(sys.argv[1]).read(), open(sys.argv[2]).read()
pins, used = [], set()
for typ, body in re.findall(r'static final class (\w+) \{(.*?)\}', given, re.S):
    if typ == 'styleable':
        continue
    for name, value in re.findall(r'int (\w+) = (\d+);', body):
        pins.append((typ, name.replace('_', '.') if typ == 'style' else name, int(value)))
        used.add(int(value) >> 16 & 0xff)
free = (i for i in range(2, 255) if i not in used)
pinned = {p[0] for p in pins}
for typ, name in re.findall(r'^int (\w+) (\w+) ', symbols, re.M):
    if typ not in pinned and typ != 'styleable':
        pinned.add(typ)
        pins.append((typ, name, 0x7f000000 | next(free) << 16))
print('<resources>')
for typ, name, value in pins:
    print(f'  <public type="{typ}" name="{name}" id="0x{value:08x}"/>')
print('</resources>')
PY
aapt_run
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=si.telmetra.fan360
PROPS
