#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
set -euo pipefail
shopt -s nullglob
base=$1 out=$2 frameworkres=$3
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
unzip -o -q "$out/aars/glide-androidx.jar" -d "$out/classes"
resdirs=() packages=()
for aar in $(ls "$out"/aars/main/*/*.aar | sort); do
    dir="$out/aars/unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -o -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="/<item type="id" name="/g' {} +
        resdirs+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in $(ls "$out"/aars/test/*/*.aar 2>/dev/null); do
    dir="$out/aars/unpacked-test/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -o -q "$aar" classes.jar -d "$dir"
    unzip -o -q "$dir/classes.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -I "$frameworkres" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
