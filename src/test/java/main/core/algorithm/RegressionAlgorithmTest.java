/*
 * Checks that each regression algorithm selects the same rows whether it gets the numeric set
 * through its constructor or through reset after a no-argument constructor. Each table entry
 * supplies both Makers. CNNReg and MSSReg pass through threeNeighbours both ways, so their
 * settings match. The constructed run must also give a non-empty, strictly smaller set that points
 * at its input rows, and the two index vectors must be equal.
 */
package main.core.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import main.core.TestData;
import main.core.algorithm.ClassificationAlgorithmTest.Maker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import weka.core.Instances;

/** Each regression algorithm on its own, built with the training set and reset with it. */
@RunWith(Parameterized.class)
public class RegressionAlgorithmTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> algorithms() {
        // Each entry is a name, then a constructor Maker, then a reset Maker. The cast on reset's
        // result is needed because threeNeighbours is overloaded on the concrete algorithm type.
        return Arrays.asList(new Object[][] {
            {"CNNReg", (Maker) train -> threeNeighbours(new CNNRegAlgorithm(train)),
                (Maker) train -> threeNeighbours((CNNRegAlgorithm) ClassificationAlgorithmTest.reset(new CNNRegAlgorithm(), train))},
            {"MSSReg", (Maker) train -> threeNeighbours(new MSSRegAlgorithm(train)),
                (Maker) train -> threeNeighbours((MSSRegAlgorithm) ClassificationAlgorithmTest.reset(new MSSRegAlgorithm(), train))},
            {"CCISReg", (Maker) CCISRegAlgorithm::new,
                (Maker) train -> ClassificationAlgorithmTest.reset(new CCISRegAlgorithm(), train)},
            {"MIDivideK", (Maker) MIDivideKAlgorithm::new,
                (Maker) train -> ClassificationAlgorithmTest.reset(new MIDivideKAlgorithm(), train)},
            {"MISummation", (Maker) MISummationAlgorithm::new,
                (Maker) train -> ClassificationAlgorithmTest.reset(new MISummationAlgorithm(), train)},
        });
    }

    /** With one neighbour the local spread, and so theta, is 0 and CNNReg keeps every row. */
    static Algorithm threeNeighbours(CNNRegAlgorithm algorithm) {
        // Both ways of building use three neighbours and alpha 0.5.
        algorithm.setNumOfNearestNeighbour(3);
        algorithm.setAlpha(0.5);
        return algorithm;
    }

    /** With one neighbour theta is 0, and MSSReg rightly keeps every row. */
    static Algorithm threeNeighbours(MSSRegAlgorithm algorithm) {
        // Only the neighbour count is changed.
        algorithm.setNumOfNearestNeighbour(3);
        return algorithm;
    }

    private final Maker mBuilt;
    private final Maker mReset;

    /**
     * name labels the run; built and reset are the two Makers whose results are compared.
     */
    public RegressionAlgorithmTest(String name, Maker built, Maker reset) {
        mBuilt = built;
        mReset = reset;
    }

    @Test
    public void bothWaysSelectTheSameSmallerSet() throws Exception {
        Instances train = TestData.numeric();
        Algorithm built = mBuilt.make(train);
        built.allSteps();
        // A separate algorithm object, so nothing from the first run carries over to the second.
        Algorithm reset = mReset.make(train);
        reset.allSteps();
        Instances selected = built.getSolutionSet();
        assertTrue(selected.numInstances() > 0);
        assertTrue(selected.numInstances() < train.numInstances());
        TestData.assertPointsAtInput(train, selected, built.getOutputDatasetIndex());
        // Vector equality also compares order, so both ways must select the same rows in the same
        // sequence.
        assertEquals(reset.getOutputDatasetIndex(), built.getOutputDatasetIndex());
    }
}
