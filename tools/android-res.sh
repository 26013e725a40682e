#!/usr/bin/env bash
# Build step called by Maven (generate-sources): unpacks the AAR dependencies that Maven copied
# to target/aars, puts their classes on the class path (target/classes, test-only ones in
# target/test-classes), runs Debian's aapt v1 over src/main/res and the libraries' res to make
# R.java and the resources APK, and writes the config Robolectric reads to find them.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$root/target}"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aar-unpacked"
stamp="$work/.stamp"

list=$(cd "$target/aars" && ls -l main test 2>/dev/null | md5sum | cut -d' ' -f1)
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$list" ] || [ ! -d "$target/classes/androidx" ]; then
	rm -rf "$work"
	mkdir -p "$work" "$target/classes" "$target/test-classes"
	for scope in main test; do
		for aar in "$target/aars/$scope"/*.aar; do
			name=$(basename "$aar" .aar)
			if [ "$scope" = test ] && [ -d "$work/main/$name" ]; then continue; fi
			dir="$work/$scope/$name"
			mkdir -p "$dir"
			(cd "$dir" && jar xf "$aar")
			dest="$target/classes"
			if [ "$scope" = test ]; then dest="$target/test-classes"; fi
			for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
				if [ -f "$j" ]; then (cd "$dest" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF); fi
			done
		done
	done
	echo "$list" > "$stamp"
fi

# Library res, rewritten where aapt v1 (API 29) refuses newer syntax.
framework_attrs="$work/framework-attrs.txt"
if [ ! -f "$framework_attrs" ]; then
	aapt dump resources "$framework" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$framework_attrs"
fi
resdirs=()
packages=()
for dir in "$work"/main/* "$work"/test/*; do
	[ -d "$dir" ] || continue
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	if [ -n "$pkg" ]; then packages+=("$pkg"); fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res="$dir/res-aapt"
		if [ ! -d "$res" ]; then
			cp -r "$dir/res" "$res"
			find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
				-e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
				-e 's#(<attr name="android:[A-Za-z0-9_]*")[[:space:]]+format="[^"]*"#\1#g' \
				-e 's#<attr format="[^"]*" (name="android:[A-Za-z0-9_]*")#<attr \1#g'
			for attr in $(grep -rhoE '"android:[A-Za-z0-9_]+"' "$res" | tr -d '"' | sed 's/android://' | sort -u); do
				if ! grep -qx "$attr" "$framework_attrs"; then
					find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
						-e "s#<attr name=\"android:$attr\"[[:space:]]*/>#<attr name=\"android_$attr\" format=\"float\"/>#g" \
						-e "s#android:$attr=#app:android_$attr=#g"
				fi
			done
			find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/([A-Za-z0-9_]+)"#"@+id/\1"#g'
		fi
		resdirs+=(-S "$res")
	fi
done

gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.alvomex | paste -sd: -)
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
	"${assets[@]}" -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.apk"

config="$target/test-config/com/android/tools"
mkdir -p "$config"
{
	echo "android_resource_apk=$target/resources.apk"
	echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
	echo "android_custom_package=com.alvomex"
	if [ -d "$root/src/main/assets" ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$config/test_config.properties"
