"""Copies each AAR's res into OUT/<name> with the fixes aapt v1 needs, and writes OUT/_ids declaring every @id used."""
import os, re, shutil, sys
aars, out, app = sys.argv[1:4]
ids = set()
def scan(root):
    for dp, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.xml'):
                ids.update(re.findall(r'@(?:\+)?id/([A-Za-z0-9_]+)', open(os.path.join(dp, f), encoding='utf-8').read()))
for n in sorted(os.listdir(aars)):
    src = os.path.join(aars, n, 'res')
    if not os.path.isdir(src):
        continue
    dst = os.path.join(out, n)
    shutil.copytree(src, dst)
    for dp, _, fs in os.walk(dst):
        for f in fs:
            if not f.endswith('.xml') or not os.path.basename(dp).startswith('values'):
                continue
            p = os.path.join(dp, f); t = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
            open(p, 'w', encoding='utf-8').write(t)
    scan(dst)
if os.path.isdir(app):
    scan(app)
os.makedirs(os.path.join(out, '_ids', 'values'), exist_ok=True)
with open(os.path.join(out, '_ids', 'values', 'ids.xml'), 'w') as f:
    f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')
