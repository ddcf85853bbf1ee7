/*
 * Tests DIS as a Weka filter beyond the per-type runs. It covers another partitioning through the
 * shared check, writing options back and restoring defaults, refusal of bad options and of a
 * numeric class, and the solution set and times given through InstanceSelectionFilterIF after a
 * run.
 */
package weka.filters.supervised.instance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import main.core.TestData;

import org.junit.Test;

import weka.core.Instances;
import weka.filters.Filter;

public class DISTest {

    @Test
    public void randomResamplePartitioning() throws Exception {
        DISFilterTest.assertKeepsFewerInputRows(new String[] {"-P", "2", "-M", "30", "-T", "2"});
    }

    @Test
    public void optionsAreWrittenBackAndMissingOnesReturnToTheirDefaults() throws Exception {
        // Written as pairs, so position 1 holds the -T value and position 17 the -K value; the
        // checks below require getOptions to put them back there.
        String[] options = {"-T", "7", "-R", "6", "-S", "4", "-P", "2", "-V", "20", "-M", "30",
            "-A", "0.5", "-E", "2.0", "-K", "3"};
        DIS dis = new DIS();
        // A clone is passed because Weka's option parsing clears the entries it reads.
        dis.setOptions(options.clone());
        DIS copy = new DIS();
        copy.setOptions(dis.getOptions());
        // A second round trip through another DIS must give the same array.
        assertArrayEquals(dis.getOptions(), copy.getOptions());
        assertEquals("7", dis.getOptions()[1]);
        assertEquals("3", dis.getOptions()[17]);
        // An empty array must set every option back to the defaults of a new DIS.
        copy.setOptions(new String[0]);
        assertArrayEquals(new DIS().getOptions(), copy.getOptions());
    }

    @Test
    public void badOptionsAndANumericClassAreRefused() throws Exception {
        // -K 0 and -T 12, one past the 0 to 11 run in DISFilterTest, must each throw
        // IllegalArgumentException.
        for (String[] options : new String[][] {{"-K", "0"}, {"-T", "12"}})
            try {
                new DIS().setOptions(options);
                fail(options[0] + " " + options[1]);
            } catch (IllegalArgumentException e) {
                // refused
            }
        try {
            // A numeric class is refused at setInputFormat, and the message must name it.
            new DIS().setInputFormat(TestData.numeric());
            fail("numeric class");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("numeric class"));
        }
    }

    @Test
    public void solutionSetAndTimesAfterARun() throws Exception {
        Instances input = TestData.nominal();
        DIS dis = new DIS();
        dis.setInputFormat(input);
        Instances output = Filter.useFilter(input, dis);
        // Reading the results through the interface type confirms that DIS implements it.
        InstanceSelectionFilterIF selection = dis;
        Instances solution = selection.getSolutionSet();
        // The solution set must equal the filter output row for row.
        assertEquals(output.numInstances(), solution.numInstances());
        for (int i = 0; i < output.numInstances(); i++)
            assertArrayEquals(output.instance(i).toDoubleArray(), solution.instance(i).toDoubleArray(), 0);
        // The times only have to be non-negative, since their values depend on the machine.
        assertTrue(selection.getFilterUserTime() >= 0 && selection.getFilterCPUTime() >= 0);
    }
}
