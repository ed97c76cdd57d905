# Compiles src/main/res with every AAR's res through Debian's aapt, writes R for the app, for
# com.melsatix.common and for each AAR package, unpacks the AARs' classes, and tells Robolectric
# where the resources and the manifest are.
set -e
T=target; rm -rf $T/res $T/generated-sources/r; mkdir -p $T/res $T/generated-sources/r $T/classes
S=; P=com.melsatix.common
for f in $T/aar/*.aar; do
  d=$T/res/$(basename $f .aar); mkdir -p $d; (cd $d && unzip -qo ../../aar/$(basename $f))
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
A=; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $P
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.melsatix.katana\n' $PWD/$T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
