/*
 * Runs the DIS filter through Filter.useFilter once for each -T value from 0 to 11. The output
 * must be non-empty, strictly smaller than the input and share its header, and each output row
 * must equal some input row. assertKeepsFewerInputRows holds this check and is shared with
 * DISTest, which passes its own options.
 */
package weka.filters.supervised.instance;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;

import main.core.TestData;
import main.core.util.InstanceIS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import weka.core.Instances;
import weka.filters.Filter;

/** DIS run as Weka runs a filter, once for each algorithm, with Grand Tour partitioning. */
@RunWith(Parameterized.class)
public class DISFilterTest {

    @Parameters(name = "-T {0}")
    public static Collection<Object[]> types() {
        Collection<Object[]> types = new ArrayList<Object[]>();
        // Twelve values, 0 to 11; DISTest expects 12 to be refused.
        for (int type = 0; type < 12; type++)
            types.add(new Object[] {type});
        return types;
    }

    private final int mType;

    public DISFilterTest(int type) {
        mType = type;
    }

    @Test
    public void keepsFewerInputRowsUnderTheSameHeader() throws Exception {
        // The type goes in as the string after -T.
        assertKeepsFewerInputRows(new String[] {"-T", "" + mType});
    }

    static Instances assertKeepsFewerInputRows(String[] options) throws Exception {
        Instances input = TestData.nominal();
        DIS dis = new DIS();
        dis.setOptions(options);
        // The input format is set before useFilter runs the filter.
        dis.setInputFormat(input);
        Instances output = Filter.useFilter(input, dis);
        // equalHeadersMsg returns null when the headers match.
        assertNull(output.equalHeadersMsg(input));
        assertTrue(output.numInstances() > 0);
        assertTrue(output.numInstances() < input.numInstances());
        for (int i = 0; i < output.numInstances(); i++)
            assertTrue(InstanceIS.getPosOfInstance(input, output.instance(i)) >= 0);
        return output;
    }
}
