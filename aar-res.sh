#!/usr/bin/env bash
# Build step run by pom.xml: unpacks the AARs that Maven copied to target/aars, puts their classes
# into target/classes (Maven puts no AAR on a class path), and compiles src/main/res with the AARs'
# res in one aapt run, giving the R classes of the app's packages and of each AAR and the resources
# apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p "$gen" target/classes
res=(-S src/main/res)
packages=com.zalnolin.immunizations
for aar in target/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=":$package"
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$gen" -F target/resources.ap_ "${res[@]}"
