#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support AARs, compiles res/ with Debian's
# aapt so that each resource keeps the id the first commit's R.java gives it, writes Robolectric's
# test_config.properties and makes the backend stand-in's certificate for every host in stubs/hosts.
set -euo pipefail
PASS=$1
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
RES_DIRS=() PKGS=()
for scope in main test; do
  [ "$scope" = main ] && out=$T/classes || out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    dir=$T/aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_DIRS+=(-S "$dir/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

# Pass 1: which resources res/ defines; pin those that R.java names to R.java's ids.
rm -rf "$T/aapt-pass1" "$T/aapt-public" && mkdir -p "$T/aapt-pass1" "$T/aapt-public/values"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_DIRS[@]}" \
  -I $FW -J "$T/aapt-pass1"
python3 - "$T/aapt-pass1/com/zalvatec/android/R.java" src/main/java/com/zalvatec/android/R.java \
  "$T/aapt-public/values" <<'PY'
import re, sys
def parse(path):
    out, typ = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m: typ = m.group(1); continue
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and typ != 'styleable': out[(typ, m.group(1))] = int(m.group(2), 0)
    return out
defined, wanted = parse(sys.argv[1]), parse(sys.argv[2])
pinned = sorted((e for e in wanted.items() if e[0] in defined), key=lambda e: e[1])
with open(sys.argv[3] + '/public.xml', 'w') as f:
    f.write('<resources>\n')
    for (typ, name), rid in pinned:
        f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, name, rid))
    f.write('</resources>\n')
# ids made by "@+id/" in layouts count as defined only once a values file declares them
with open(sys.argv[3] + '/ids.xml', 'w') as f:
    f.write('<resources>\n')
    for (typ, name), rid in pinned:
        if typ == 'id':
            f.write('  <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
PY

# Pass 2: the real compile, with the pinned ids; the app keeps its own R.java.
rm -rf "$T/generated-sources/aapt" && mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$T/aapt-public" \
  "${RES_DIRS[@]}" ${EXTRA:+--extra-packages "$EXTRA"} -I $FW "${ASSETS[@]}" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
rm -f "$T/generated-sources/aapt/com/zalvatec/android/R.java"

mkdir -p "$T/classes/com/android/tools" "$T/empty-assets"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$( [ -d src/main/assets ] && echo "$PWD/src/main/assets" || echo "$T/empty-assets")
android_custom_package=com.zalvatec.android
P

if [ ! -f "$T/stub.jks" ]; then
  SAN=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$SAN" -keystore "$T/stub.jks" -storepass "$PASS" -keypass "$PASS" -storetype JKS >/dev/null 2>&1
fi
