/*
 * Tests democratic instance selection and its parts on the nominal set and a small hand-made set.
 * One test runs the whole scheme with Grand Tour partitioning, CNN and a threshold vote over 10
 * rounds, then recomputes the kept rows from the vote counts. Another checks that each
 * partitioning places every row in one subset per round. The last checks that the fitness vote
 * picks the threshold with the best mix of error and size.
 */
package main.core.dis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import main.core.TestData;
import main.core.algorithm.CNNAlgorithm;
import main.core.dis.partitioning.GrandTourPartitioningAlgorithm;
import main.core.dis.partitioning.PartitioningAlgorithm;
import main.core.dis.partitioning.UniformPartitioningAlgorithm;
import main.core.dis.voting.FitnessVotingAlgorithm;
import main.core.dis.voting.ThresholdVotingAlgorithm;

import org.junit.Test;

import weka.core.Instances;

public class DemocraticInstanceSelectionTest {

    @Test
    public void thresholdVoteKeepsTheInstancesWithFewerVotes() throws Exception {
        Instances train = TestData.nominal();
        ThresholdVotingAlgorithm voting = new ThresholdVotingAlgorithm();
        // With threshold 5, a row is expected to be kept only when its vote count is 0 to 4.
        voting.setThreshold(5);
        DemocraticInstanceSelection dis = new DemocraticInstanceSelection(train,
                new GrandTourPartitioningAlgorithm(train, 5, 15), new CNNAlgorithm(), voting, 10);
        dis.allRounds();
        // votesAnalyzed is called after allRounds and before the index and solution set are read.
        dis.votesAnalyzed();
        Vector<Integer> expected = new Vector<Integer>();
        for (int i = 0; i < train.numInstances(); i++) {
            assertTrue(dis.getNumOfVotes()[i] >= 0 && dis.getNumOfVotes()[i] <= 10);
            if (dis.getNumOfVotes()[i] < 5)
                expected.add(i);
        }
        // Guards against a vacuous pass where every row, or no row, falls under the threshold.
        assertTrue(expected.size() > 0 && expected.size() < train.numInstances());
        // expected is built in ascending row order, so the output index must be ascending as well.
        assertEquals(expected, dis.getOutputDatasetIndex());
        TestData.assertPointsAtInput(train, dis.getSolutionSet(), expected);
    }

    @Test
    public void bothPartitioningsCoverEveryInstanceOncePerRound() throws Exception {
        Instances train = TestData.nominal();
        for (PartitioningAlgorithm partitioning : new PartitioningAlgorithm[] {
                new GrandTourPartitioningAlgorithm(train, 5, 15), new UniformPartitioningAlgorithm(train, 5, 25)})
            for (int round = 0; round < 3; round++) {
                Instances[] subsets = partitioning.getNextOutputDatasets();
                // The index has one entry per row across all subsets, in subset order, so
                // positions.size() is the running offset into it.
                double[] index = partitioning.getOutputDatasetIndex();
                Vector<Integer> positions = new Vector<Integer>();
                Instances all = new Instances(train, train.numInstances());
                for (Instances subset : subsets)
                    for (int i = 0; i < subset.numInstances(); i++) {
                        all.add(subset.instance(i));
                        // The double entry is cast back to a row position. For example, after 25
                        // rows from earlier subsets, index[25] labels the next row.
                        positions.add((int) index[positions.size()]);
                    }
                TestData.assertPointsAtInput(train, all, positions);
                // Sorted, the index must equal getIndexArray for the row count, so within one
                // round each row position appears as often as that array lists it.
                double[] sorted = index.clone();
                Arrays.sort(sorted);
                assertArrayEquals(main.core.algorithm.sort.SortByDistance.getIndexArray(train.numInstances()), sorted, 0);
            }
    }

    @Test
    public void fitnessVoteChoosesTheThresholdOfLeastErrorAndSize() throws Exception {
        // Votes < 1 keep x = 0, 1 (a) and 10, 11 (b): 5 (b) and 0.5 (b) are misclassified, 2 of 7.
        // Votes < 3 add 5 and 6 (b), which classify each other: error 1 of 7, size 6 of 7.
        // Votes < 4 add 0.5 (b), which spoils 0 and 1: error 3 of 7.
        // With alpha 0.75: 0.75 * 2/7 + 0.25 * 4/7 = 2.5/7 against 0.75 * 1/7 + 0.25 * 6/7 = 2.25/7.
        Instances train = TestData.oneDimension(new double[][] {
            {0, 0}, {1, 0}, {10, 1}, {11, 1}, {5, 1}, {0.5, 1}, {6, 1}});
        // Votes in train order: 0 for the four end rows, 2 for x = 5 and x = 6, and 3 for x = 0.5.
        FitnessVotingAlgorithm voting = new FitnessVotingAlgorithm(train, new int[] {0, 0, 0, 0, 2, 3, 2});
        // The parameters go in as strings; 0.75 is the alpha of the worked sums above.
        voting.setParameters(new String[] {"4", "0.75", "100"});
        Instances selected = voting.getSelectedInstances();
        // Threshold 3 keeps rows with fewer than 3 votes, so row 5 (x = 0.5, 3 votes) is the only
        // one left out.
        assertEquals(3, voting.getFitnessThreshold());
        // The selected indices must come in ascending row order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 6), voting.getIndexSelectedInstances());
        assertEquals(6, selected.numInstances());
    }
}
