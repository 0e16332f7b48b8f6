// Replacement for GeckoLib's GeometryTree: the bones of a raw geometry arranged as a parent/child tree.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Model;

public record GeometryTree(List<Node> topLevelBones, Model.Description properties) {

    /** A raw bone with its child bones (file order). */
    public record Node(Model.Bone bone, List<Node> children) {
    }

    /** Builds the tree of the file's first geometry; unknown parents, duplicate names and cycles throw. */
    public static GeometryTree fromModel(Model model) {
        if (model == null || model.geometries() == null || model.geometries().isEmpty()) {
            throw new IllegalArgumentException("the file holds no geometry");
        }
        Model.Geometry geometry = model.geometries().get(0);
        Map<String, Node> nodes = new LinkedHashMap<>();
        for (Model.Bone bone : geometry.bones()) {
            if (nodes.put(bone.name(), new Node(bone, new ArrayList<>())) != null) {
                throw new IllegalArgumentException("two bones are named '" + bone.name() + "'");
            }
        }
        List<Node> top = new ArrayList<>();
        for (Node node : nodes.values()) {
            String parent = node.bone().parent();
            if (parent == null) {
                top.add(node);
                continue;
            }
            Node parentNode = nodes.get(parent);
            if (parentNode == null) {
                throw new IllegalArgumentException("bone '" + node.bone().name() + "' has an unknown parent '" + parent + "'");
            }
            parentNode.children().add(node);
        }
        int reachable = 0;
        for (Node node : top) reachable += count(node);
        if (reachable != nodes.size()) throw new IllegalArgumentException("the bone parents form a loop");
        return new GeometryTree(top, geometry.description());
    }

    private static int count(Node node) {
        int n = 1;
        for (Node child : node.children()) n += count(child);
        return n;
    }
}
