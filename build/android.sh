#!/usr/bin/env bash
# The build steps that Android's own build tools would take, run by Maven before compiling:
# unpacks the AARs that Maven copied (their classes onto the class path, their res/ into aapt),
# compiles the resources and assets with Debian's aapt into R classes and a resources .ap_ (which
# Robolectric reads), and builds the engine stand-in stubs/engine/ttmx.c into libTTMX.so.
# Arguments: the build folder and the JDK's home.
set -euo pipefail
target=$1
java_home=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"
res=()
packages=()
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar")
	if [ -f "$dir/classes.jar" ]; then
		(cd "$target/classes" && jar xf "$dir/classes.jar")
	fi
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# The tests' sounds and files ship as assets beside the game's own.
assets=()
for dir in src/main/assets src/test/assets; do
	if [ -d "$dir" ]; then
		assets+=(-A "$dir")
	fi
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd :)" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
	stubs/engine/ttmx.c -o "$target/native/libTTMX.so"
