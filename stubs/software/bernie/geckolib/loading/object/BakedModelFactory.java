// Replacement for GeckoLib's BakedModelFactory: bakes a geometry tree into bones, cubes, quads and vertices.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.json.raw.Model;

public interface BakedModelFactory {
    /**
     * This stub has only this default factory; GeckoLib's interface also keeps factories per
     * namespace through static register and getForNamespace, and splits baking into constructBone
     * and constructCube steps.
     */
    BakedModelFactory DEFAULT_FACTORY = new Builtin();

    BakedGeoModel constructGeoModel(GeometryTree tree);

    /**
     * The standard baking. Bedrock X is mirrored into render axes (pivots and cubes get -x, rotations get
     * -x and -y, in radians). Pivots stay in model pixels; vertices are in blocks (pixels / 16), with the
     * cube's own rotation about its pivot already applied.
     */
    final class Builtin implements BakedModelFactory {
        private static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

        @Override
        public BakedGeoModel constructGeoModel(GeometryTree tree) {
            List<GeoBone> top = new ArrayList<>();
            for (GeometryTree.Node node : tree.topLevelBones()) top.add(bone(node, null, tree.properties()));
            return new BakedGeoModel(List.copyOf(top));
        }

        private static GeoBone bone(GeometryTree.Node node, GeoBone parent, Model.Description properties) {
            Model.Bone raw = node.bone();
            double[] p = raw.pivot();
            double[] r = raw.rotation();
            GeoBone bone = new GeoBone(parent, raw.name(), (float) -p[0], (float) p[1], (float) p[2],
                    (float) -Math.toRadians(r[0]), (float) -Math.toRadians(r[1]), (float) Math.toRadians(r[2]));
            for (Model.Cube cube : raw.cubes()) bone.getCubes().add(cube(cube, properties));
            for (GeometryTree.Node child : node.children()) bone.getChildBones().add(bone(child, bone, properties));
            return bone;
        }

        private static GeoCube cube(Model.Cube cube, Model.Description properties) {
            double[] o = cube.origin();
            double[] s = cube.size();
            double inflate = cube.inflate();
            // The box in render axes, in blocks: Bedrock x range [ox, ox+sx] becomes [-(ox+sx), -ox].
            float x0 = (float) ((-(o[0] + s[0]) - inflate) / 16), x1 = (float) ((-o[0] + inflate) / 16);
            float y0 = (float) ((o[1] - inflate) / 16), y1 = (float) ((o[1] + s[1] + inflate) / 16);
            float z0 = (float) ((o[2] - inflate) / 16), z1 = (float) ((o[2] + s[2] + inflate) / 16);
            Vector3f pivot = new Vector3f((float) -cube.pivot()[0], (float) cube.pivot()[1], (float) cube.pivot()[2]);
            Vector3f rotation = new Vector3f((float) -Math.toRadians(cube.rotation()[0]),
                    (float) -Math.toRadians(cube.rotation()[1]), (float) Math.toRadians(cube.rotation()[2]));
            Matrix3f turn = new Matrix3f().rotationZ(rotation.z).rotateY(rotation.y).rotateX(rotation.x);
            Vector3f centre = new Vector3f(pivot).div(16);

            Map<String, float[]> uvs = cube.boxUv() != null ? boxUv(cube) : faceUv(cube);
            float[][] corners = {
                    // top-left corner, right edge, down edge, normal
                    {x1, y1, z0, x0 - x1, 0, 0, 0, y0 - y1, 0, 0, 0, -1},   // north
                    {x0, y1, z1, x1 - x0, 0, 0, 0, y0 - y1, 0, 0, 0, 1},    // south
                    {x0, y1, z0, 0, 0, z1 - z0, 0, y0 - y1, 0, -1, 0, 0},   // east (Bedrock +x side)
                    {x1, y1, z1, 0, 0, z0 - z1, 0, y0 - y1, 0, 1, 0, 0},    // west
                    {x0, y1, z0, x1 - x0, 0, 0, 0, 0, z1 - z0, 0, 1, 0},    // up
                    {x1, y0, z0, x0 - x1, 0, 0, 0, 0, z1 - z0, 0, -1, 0}};  // down
            GeoQuad[] quads = new GeoQuad[6];
            for (int f = 0; f < 6; f++) {
                float[] uv = uvs.get(FACES[f]);
                if (uv != null) quads[f] = quad(corners[f], uv, turn, centre, properties);
            }
            return new GeoCube(quads);
        }

        private static GeoQuad quad(float[] c, float[] uv, Matrix3f turn, Vector3f centre,
                                    Model.Description properties) {
            Vector3f tl = new Vector3f(c[0], c[1], c[2]);
            Vector3f right = new Vector3f(c[3], c[4], c[5]);
            Vector3f down = new Vector3f(c[6], c[7], c[8]);
            Vector3f[] points = {tl, new Vector3f(tl).add(down), new Vector3f(tl).add(down).add(right),
                    new Vector3f(tl).add(right)};
            float w = properties.textureWidth(), h = properties.textureHeight();
            float u0 = uv[0] / w, v0 = uv[1] / h, u1 = (uv[0] + uv[2]) / w, v1 = (uv[1] + uv[3]) / h;
            float[][] texture = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            GeoVertex[] vertices = new GeoVertex[4];
            for (int i = 0; i < 4; i++) {
                Vector3f position = points[i].sub(centre).mul(turn).add(centre);
                vertices[i] = new GeoVertex(position, texture[i][0], texture[i][1]);
            }
            return new GeoQuad(vertices, new Vector3f(c[9], c[10], c[11]).mul(turn));
        }

        /** Minecraft's box layout: a strip of east, north, west, south under the up and down faces. */
        private static Map<String, float[]> boxUv(Model.Cube cube) {
            float u = (float) cube.boxUv()[0], v = (float) cube.boxUv()[1];
            float sx = (float) cube.size()[0], sy = (float) cube.size()[1], sz = (float) cube.size()[2];
            float[] east = {u, v + sz, sz, sy};
            float[] west = {u + sz + sx, v + sz, sz, sy};
            Map<String, float[]> out = new LinkedHashMap<>();
            out.put("north", new float[]{u + sz, v + sz, sx, sy});
            out.put("south", new float[]{u + 2 * sz + sx, v + sz, sx, sy});
            out.put("east", cube.mirror() ? west : east);
            out.put("west", cube.mirror() ? east : west);
            out.put("up", new float[]{u + sz, v, sx, sz});
            out.put("down", new float[]{u + sz + sx, v + sz, sx, -sz});
            if (cube.mirror()) {
                for (float[] rect : out.values()) {
                    rect[0] += rect[2];
                    rect[2] = -rect[2];
                }
            }
            return out;
        }

        private static Map<String, float[]> faceUv(Model.Cube cube) {
            Map<String, float[]> out = new LinkedHashMap<>();
            cube.faceUv().forEach((face, uv) -> out.put(face, new float[]{
                    (float) uv.uv()[0], (float) uv.uv()[1], (float) uv.uvSize()[0], (float) uv.uvSize()[1]}));
            return out;
        }
    }
}
