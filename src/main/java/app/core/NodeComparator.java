/*
 * Orders Node objects so that every LeafNode sorts after every other node, and two leaves compare
 * as equal. Other pairs compare by key in natural order or, when a scorer is set, by the unwrapped
 * result of scoring the pair [obj, obj2] with provider.
 */
package app.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class NodeComparator implements Comparator {
    public final Scorer scorer;
    public final Throwable2 provider;

    public NodeComparator(
            Scorer scorer,
            Throwable2 provider
    ) {
        this.scorer = scorer;
        this.provider = provider;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Node node = (Node) obj;
        boolean z = node instanceof LeafNode;
        Node node2 = (Node) obj2;
        // Example: compare(leaf, inner) returns 1 and compare(inner, leaf) returns -1, whatever
        // the scorer would say.
        if (z) {
            if (node2 instanceof LeafNode) {
                return 0;
            }
            return 1;
        }
        if (node2 instanceof LeafNode) {
            return -1;
        }
        Scorer scorer = this.scorer;
        if (scorer == null) {
            return node.getKey().compareTo(node2.getKey());
        }
        List list = Arrays.asList(new Node[]{node, node2});
        return (int) Checks.unwrapValue(scorer.score(provider, list).value());
    }
}
