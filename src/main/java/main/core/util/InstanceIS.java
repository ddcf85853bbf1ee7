package main.core.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Operaciones auxiliares sobre instancias. Los conjuntos guardan copias de las instancias, así
 * que dos instancias se consideran la misma cuando tienen los mismos valores.
 */
public class InstanceIS implements Serializable {

    private static final long serialVersionUID = -4160957234879101328L;

    /**
     * Devuelve las instancias del conjunto en un vector, en el mismo orden.
     */
    public static Vector<Instance> getVectorOfInstance(Instances instances) {
        // The capacity is preset to the row count so the vector never grows while filling.
        Vector<Instance> result = new Vector<Instance>(instances.numInstances());
        for (int i = 0; i < instances.numInstances(); i++)
            result.add(instances.instance(i));
        return result;
    }

    /**
     * Devuelve un conjunto con la misma cabecera y ceil(n * percentage / 100) instancias elegidas
     * al azar sin repetición.
     */
    public static Instances getRandomSubset(Instances instances, double percentage) {
        // Rounded up, so any positive percentage takes at least one row: 10 rows at 15% give
        // ceil(1.5) = 2, and 120 rows at 25% give 30.
        int size = (int) Math.ceil(instances.numInstances() * percentage / 100);
        // The shuffle works on a copy, so the caller's set keeps its order.
        Instances shuffled = new Instances(instances);
        // The generator is unseeded, so each call may pick different rows.
        shuffled.randomize(new Random());
        // The cap keeps a percentage above 100 from asking for more rows than exist.
        return new Instances(shuffled, 0, Math.min(size, shuffled.numInstances()));
    }

    /**
     * Elimina cada instancia igual, en todos sus valores y la clase, a otra anterior, y la misma
     * posición del vector de índices.
     */
    public static void removeDuplicateInstances(Instances instances, Vector<Integer> index) {
        // The loop walks backwards so a deletion never shifts a row still to be visited. Row 0 has
        // no earlier row and is never removed. The index vector must be as long as the set and in
        // step with it.
        for (int i = instances.numInstances() - 1; i > 0; i--)
            if (getPosOfInstance(instances, instances.instance(i)) < i) {
                instances.delete(i);
                index.remove(i);
            }
    }

    /**
     * Devuelve la posición de la primera instancia con los mismos valores, o -1 si no hay ninguna.
     */
    public static int getPosOfInstance(Instances instances, Instance inst) {
        // This is a linear scan, so the duplicate removal above costs quadratic time.
        for (int i = 0; i < instances.numInstances(); i++)
            if (equalValues(instances.instance(i), inst))
                return i;
        return -1;
    }

    /**
     * Elimina del vector la instancia con los mismos valores.
     */
    public static void removeInstanceFromVector(Instance inst, Vector<Instance> instances) {
        // Only the first match is removed. The return also avoids the index shift that remove
        // causes.
        for (int i = 0; i < instances.size(); i++)
            if (equalValues(instances.get(i), inst)) {
                instances.remove(i);
                return;
            }
    }

    /**
     * Predicción numérica a partir de los vecinos, ponderados por el inverso de su distancia como
     * en IBk: suma de w * clase entre suma de w, con w = 1 / (distancia + 0.001).
     */
    public static double makeDistribution(Instances neighbours, double[] distances) {
        double sum = 0, sumWeights = 0;
        for (int i = 0; i < neighbours.numInstances(); i++) {
            // The 0.001 keeps the weight finite when a neighbour sits at distance 0: that
            // neighbour weighs 1000, and one at distance 1 weighs about 0.999. distances[i] must
            // belong to neighbour i.
            double weight = 1 / (distances[i] + 0.001);
            sum += weight * neighbours.instance(i).classValue();
            sumWeights += weight;
        }
        // With no neighbours this is 0 / 0, which is NaN.
        return sum / sumWeights;
    }

    private static boolean equalValues(Instance a, Instance b) {
        // The class is compared as well. Weka stores a missing value as NaN, and Arrays.equals
        // counts two NaNs as equal, so two rows missing in the same places match.
        return Arrays.equals(a.toDoubleArray(), b.toDoubleArray());
    }
}
