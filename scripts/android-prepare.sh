#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R and the resource apk with aapt, writes Robolectric's test config, and makes the
# replacement server's certificate and the hosts file that points the shop's host names here.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for a in $T/aar/*.aar; do
  name=$(basename "$a" .aar); d=$T/aar/$name/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=$T/classes
  case $name in monitor|espresso-idling-resource) out=$T/test-classes; skip_res=1;; *) skip_res=0;; esac
  if [ ! -f "$d/.unpacked" ]; then
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -s "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || true; }
    done
    touch "$d/.unpacked"
  fi
  [ $skip_res = 1 ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.quadelin.android
EOT
hosts=$(grep -v "^#" stubs/server/hosts)
printf "${SHOP_SERVER_IP:-127.0.0.1} %s\n" $hosts localhost > $T/hosts
if [ ! -f $T/server.jks ]; then
  san=$(printf 'dns:%s,' $hosts localhost); san=${san%,}
  keytool -genkeypair -keystore $T/server.jks -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=$san >/dev/null 2>&1
fi
