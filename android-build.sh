#!/usr/bin/env bash
# Run by Maven before compiling. Maven puts no AAR on a class path, so each AAR copied to
# target/aars/<scope> is unpacked here: its classes go to target/classes (test scope:
# target/test-classes) and its res/ joins src/main/res in one aapt call, which makes R.java
# (target/generated-sources/r) and the compiled resources Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
mkdir -p aar classes test-classes generated-sources/r
for aar in aars/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    out=classes; [[ $aar == aars/test/* ]] && out=test-classes
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects the <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
rm -rf classes/META-INF test-classes/META-INF
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
