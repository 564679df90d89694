#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of the AARs on the class paths,
compiles the resources with Debian's aapt v1 (ids pinned to the committed R.java through a
public.xml written here) and writes the configuration that Robolectric reads."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
AARS = os.path.join(T, 'aars')
APP_RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/dev/lanrivik/simplenotes/R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def fetch_androidx():
    """Copies the artifacts of build/androidx.txt (no transitive resolution) into target/aars/{main,test}."""
    entries = []
    for line in open(os.path.join(ROOT, 'build', 'androidx.txt')):
        if line.strip() and not line.startswith('#'):
            head, *artifacts = line.split()
            group, version, kind, *test = head.split(':')
            entries += [(group, a, version, kind, bool(test)) for a in artifacts]
    for scope in ('main', 'test'):
        dest = os.path.join(AARS, scope)
        if os.path.exists(os.path.join(dest, '.done')):
            continue
        deps = ''.join(
            '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>'
            '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
            % e[:4] for e in entries if e[4] == (scope == 'test'))
        pom = os.path.join(T, 'androidx-%s.xml' % scope)
        os.makedirs(T, exist_ok=True)
        with open(pom, 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>androidx-%s</artifactId>'
                    '<version>1</version><dependencies>%s</dependencies></project>' % (scope, deps))
        subprocess.run(['mvn', '-q', '-B', '-ntp', '-f', pom,
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies',
                        '-DoutputDirectory=' + dest, '-Dmdep.prependGroupId=true'], check=True)
        open(os.path.join(dest, '.done'), 'w').close()


def unzip_classes(lib, dest):
    """Unzips a jar, or an AAR's classes.jar and libs/*.jar, into dest (manifests left out)."""
    with zipfile.ZipFile(lib) as z:
        jars = [z] if lib.endswith('.jar') else [zipfile.ZipFile(z.open(n)) for n in z.namelist()
                                                 if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for jar in jars:
            jar.extractall(dest, [n for n in jar.namelist() if not n.endswith('/') and not n.startswith('META-INF/MANIFEST')])


def extract_res(aar, dest):
    """Unzips an AAR's res and mends what aapt v1 (API 29) rejects; returns its manifest package."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read('AndroidManifest.xml').decode()
        has_r = 'R.txt' in names and z.read('R.txt').strip()
        for name in names:
            if name.startswith('res/') and not name.endswith('/'):
                folder = name.split('/')[1]
                m = re.search(r'-v(\d+)', folder)
                if folder.startswith('values') and m and int(m.group(1)) >= 30:
                    continue
                z.extract(name, dest)
    for path in glob.glob(os.path.join(dest, 'res', '**', '*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr name="android:lStar"\s*/>', '', new)
        new = new.replace('@android:dimen/system_app_widget_background_radius', '16dp')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    return package if has_r else None, manifest


def app_resources():
    """(type, name) of every resource defined in src/main/res."""
    found = set()
    for folder in os.listdir(APP_RES) if os.path.isdir(APP_RES) else []:
        rtype = folder.split('-')[0]
        for file in os.listdir(os.path.join(APP_RES, folder)):
            path = os.path.join(APP_RES, folder, file)
            if rtype == 'values':
                text = open(path, encoding='utf-8').read()
                for tag, name in re.findall(r'<(string|plurals|color|style|dimen|string-array|integer|bool)\s+name="([^"]+)"', text):
                    found.add(({'string-array': 'array'}.get(tag, tag), name))
                for name in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
                    found.add(('id', name))
            else:
                found.add((rtype, file.split('.')[0]))
                if file.endswith('.xml'):
                    for name in re.findall(r'@\+id/([A-Za-z0-9_]+)', open(path, encoding='utf-8').read()):
                        found.add(('id', name))
    return found


def public_xml(found, dest):
    """Pins the ids of the committed R.java for the resources that exist (type anim cannot be pinned)."""
    entries, rtype = [], None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r'\s*public static int (\w+) = (0x[0-9a-f]+);', line)
        if m and rtype != 'anim':
            name = m.group(1)
            for candidate in (name, name.replace('_', '.')):
                if (rtype, candidate) in found:
                    entries.append('  <public type="%s" name="%s" id="%s"/>' % (rtype, candidate, m.group(2)))
                    break
    os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
    with open(os.path.join(dest, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(entries))


def main():
    fetch_androidx()
    main_libs = sorted(glob.glob(os.path.join(AARS, 'main', '*.?ar')))
    stamp = os.path.join(T, 'aars', 'unpacked.stamp')
    if not os.path.exists(stamp):
        for lib in main_libs:
            unzip_classes(lib, os.path.join(T, 'classes'))
        for lib in sorted(glob.glob(os.path.join(AARS, 'test', '*.?ar'))):
            unzip_classes(lib, os.path.join(T, 'test-classes'))
        open(stamp, 'w').close()
    main_aars = [lib for lib in main_libs if lib.endswith('.aar')]

    res_root = os.path.join(T, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    packages, glance_children = [], ''
    res_dirs = []
    for aar in main_aars:
        dest = os.path.join(res_root, os.path.basename(aar)[:-4])
        package, manifest = extract_res(aar, dest)
        if package:
            packages.append(package)
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
        if 'glance.glance-appwidget-1' in aar:
            m = re.search(r'<application>(.*)</application>', manifest, re.S)
            glance_children = m.group(1) if m else ''

    # The app's resources plus the public.xml that pins the committed ids.
    app_res = os.path.join(T, 'app-res')
    shutil.rmtree(app_res, ignore_errors=True)
    if os.path.isdir(APP_RES):
        shutil.copytree(APP_RES, app_res)
    public_xml(app_resources(), app_res)

    # Robolectric does no manifest merge: glance's receivers and trampolines go into ours.
    manifest = open(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
    merged = manifest.replace('</application>', glance_children + '\n    </application>')
    test_manifest = merged.replace('</application>', '<activity android:name="androidx.activity.ComponentActivity" android:exported="false"/>\n    </application>')
    os.makedirs(os.path.join(T, 'test-manifest'), exist_ok=True)
    with open(os.path.join(T, 'test-manifest', 'AndroidManifest.xml'), 'w', encoding='utf-8') as f:
        f.write(test_manifest)

    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(ROOT, 'src/main/assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', os.path.join(T, 'test-manifest', 'AndroidManifest.xml'), '-I', FRAMEWORK, '-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', gen, '--extra-packages', ':'.join(packages), '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, 'dev/lanrivik/simplenotes/R.java'))

    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=dev.lanrivik.simplenotes\n'
                % (os.path.join(T, 'test-manifest', 'AndroidManifest.xml'), os.path.join(T, 'resources.ap_'), assets))


if __name__ == '__main__':
    sys.exit(main())
