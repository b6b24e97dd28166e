#!/bin/sh
# Takes the unpacked AARs' classes onto the class path, makes R and the binary resource table with
# Debian's aapt, and writes the test config that points Robolectric at that table.
set -e
out=$1
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for a in "$out"/aars/*.aar "$out"/test-aars/*.aar; do
	[ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
res=""
pkgs=""
for d in "$out"/aars/*/; do
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res="$res -S $d/res"
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
	fi
done
for d in "$out"/test-aars/*/; do
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/test-classes"
done
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res \
	-A src/main/assets --auto-add-overlay --extra-packages "${pkgs#:}" \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
# The first commit keeps its own Manifest.java, mirroring the permission that the manifest declares.
rm -f "$out/generated-sources/r/cn/calberia/CalbeRiaSeller/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
	"$(cd "$out" && pwd)/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" "$(pwd)/src/main/assets" \
	> "$out/test-classes/com/android/tools/test_config.properties"
