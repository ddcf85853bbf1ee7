/*
 * Runs each classification algorithm in the table through the same check on the nominal set. After
 * all steps, the solution set must be non-empty and strictly smaller than the input, and its index
 * entries must be distinct and point at equal input rows. Algorithms that need settings or data
 * before running are built through a lambda or reset instead of a bare constructor.
 */
package main.core.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import main.core.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import weka.core.Instances;

/** Each classification algorithm on its own, as a library user runs it. */
@RunWith(Parameterized.class)
public class ClassificationAlgorithmTest {

    /**
     * Builds a ready-to-run algorithm from a training set. Constructor references and lambdas both
     * fit, and RegressionAlgorithmTest reuses this interface.
     */
    interface Maker {
        Algorithm make(Instances train) throws Exception;
    }

    @Parameters(name = "{0}")
    public static Collection<Object[]> algorithms() {
        return Arrays.asList(new Object[][] {
            {"CNN", (Maker) CNNAlgorithm::new},
            {"RNN", (Maker) RNNAlgorithm::new},
            {"MSS", (Maker) MSSAlgorithm::new},
            {"BSE", (Maker) BSEAlgorithm::new},
            {"ENN", (Maker) train -> new ENNAlgorithm(train, identity(train))},
            {"ICF", (Maker) train -> {
                // The neighbour count is set before reset hands ICF the data.
                ICFAlgorithm icf = new ICFAlgorithm();
                icf.setNumOfNearestNeighbour(3);
                icf.reset(train);
                return icf;
            }},
            {"DROP1", (Maker) DROP1Algorithm::new},
            {"DROP2", (Maker) DROP2Algorithm::new},
            {"DROP3", (Maker) DROP3Algorithm::new},
            {"DROP4", (Maker) DROP4Algorithm::new},
            {"DROP5", (Maker) DROP5Algorithm::new},
            {"HMNE", (Maker) train -> reset(new HMNEAlgorithm(), train)},
            {"HMNEI", (Maker) train -> reset(new HMNEIAlgorithm(), train)},
        });
    }

    /**
     * Returns positions 0 to n - 1, {0, ..., 119} for the nominal set, so ENN's output positions
     * are positions in train itself.
     */
    static int[] identity(Instances train) {
        int[] index = new int[train.numInstances()];
        for (int i = 0; i < index.length; i++)
            index[i] = i;
        return index;
    }

    /**
     * Gives the data to an algorithm built with its no-argument constructor and returns it, so it
     * can be used inline in a Maker lambda.
     */
    static Algorithm reset(Algorithm algorithm, Instances train) throws Exception {
        algorithm.reset(train);
        return algorithm;
    }

    private final Maker mMaker;

    /**
     * name only labels the parameterized run through {0} and is not stored.
     */
    public ClassificationAlgorithmTest(String name, Maker maker) {
        mMaker = maker;
    }

    @Test
    public void selectsASmallerSetThatPointsAtItsInputRows() throws Exception {
        Instances train = TestData.nominal();
        Algorithm algorithm = mMaker.make(train);
        algorithm.allSteps();
        Instances selected = algorithm.getSolutionSet();
        assertTrue(selected.numInstances() > 0);
        assertTrue(selected.numInstances() < train.numInstances());
        TestData.assertPointsAtInput(train, selected, algorithm.getOutputDatasetIndex());
        // A distinct count equal to the size means no input row is selected twice.
        assertEquals(selected.numInstances(), new HashSet<Integer>(algorithm.getOutputDatasetIndex()).size());
    }
}
