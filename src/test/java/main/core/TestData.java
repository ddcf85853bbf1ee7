package main.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;
import weka.core.converters.ConverterUtils.DataSource;

/** The test data sets and the check that a selection points at its input rows. */
public class TestData {

    /** Three classes, 120 rows; rows 114 to 119 carry the wrong class. */
    public static Instances nominal() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        return read("src/test/resources/three-classes.arff");
    }

    /** A numeric class, 60 rows. */
    public static Instances numeric() throws Exception {
        return read("src/test/resources/numeric-class.arff");
    }

    private static Instances read(String path) throws Exception {
        Instances data = DataSource.read(path);
        // The class is the last attribute in both files.
        data.setClassIndex(data.numAttributes() - 1);
        return data;
    }

    /** Rows of one attribute x and a class in {a, b}: {x, class index} pairs. */
    public static Instances oneDimension(double[][] rows) {
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(new Attribute("x"));
        List<String> classes = new ArrayList<String>();
        classes.add("a");
        classes.add("b");
        attributes.add(new Attribute("class", classes));
        Instances data = new Instances("one-dimension", attributes, rows.length);
        // The class values are indices: 0 is a and 1 is b.
        data.setClassIndex(1);
        for (double[] row : rows)
            data.add(new DenseInstance(1.0, row.clone()));
        return data;
    }

    /** Every selected row equals the input row at its index. */
    public static void assertPointsAtInput(Instances input, Instances selected, List<Integer> index) {
        // The tolerance is 0 because a selected row must carry exactly the values of its input
        // row.
        assertEquals(selected.numInstances(), index.size());
        for (int i = 0; i < selected.numInstances(); i++)
            assertArrayEquals(input.instance(index.get(i)).toDoubleArray(),
                    selected.instance(i).toDoubleArray(), 0);
    }
}
