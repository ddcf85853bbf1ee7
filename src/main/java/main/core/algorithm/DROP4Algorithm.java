package main.core.algorithm;

import java.io.Serializable;

import main.core.exception.NotEnoughInstancesException;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.neighboursearch.LinearNNSearch;

/**
 * Implementation of the DROP4 instance selection algorithm.
 *
 * First a noise filter is applied: a misclassified instance is removed only if its removal does not
 * lower the number of correctly classified instances. After that, the instances are ordered by
 * the distance to their nearest enemy and the DROP2 removal procedure is applied.
 */
public class DROP4Algorithm extends DROP2Algorithm implements Serializable {

  /** For serialization. */
  private static final long serialVersionUID = 4719721380447645643L;

  /**
   * The variable keeps track of whether we have applied the filter discussed in the class
   * documentation or not.
   */
  private boolean mFilter;

  /**
   * Basic constructor
   */
  public DROP4Algorithm() {
    // The filter runs on the first step against mTrainSet, so data must be supplied before step is
    // called.
    super();
  }

  /**
   * Constructor that receives the instances that will be used in the reduction process. The
   * original index of the instances is initialized and for every instance is equal to its position.
   *
   * @param train - the train set that will be used in the IS method.
   * @throws NotEnoughInstancesException This exception is thrown if the number of instances of the
   *           dataset is less than 2.
   */
  public DROP4Algorithm(Instances train) throws NotEnoughInstancesException {
    super(train);
  }

  /**
   * This constructor is used for example when we need to be sure that in every execution the same
   * order of the train set will be used.
   *
   * @param train - the train set that will be used in the IS method.
   * @param inputDatasetIndex - holds the original index for every instance. This allow us to keep
   *          track of the original instance even when the instance has been removed.
   * @throws NotEnoughInstancesException This exception is thrown if the number of instances of the
   *           dataset is less than 2.
   */
  public DROP4Algorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
    super(train, inputDatasetIndex);
  }

  /**
   * It executes one step of the DROP4 Algorithm.
   *
   * @return boolean - false when the Algorithm has finished, true otherwise. In the case of the
   *         DROP4, the Algorithm finishes when all the Instances were considered for removing.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  @Override
  public boolean step() throws Exception {

    if (!mFilter) {
      // the solution set starts as a copy of the train set.
      mSolutionSet = new Instances(mTrainSet);
      // mOutputDatasetIndex stays parallel to mSolutionSet from here on. The filter deletes from
      // and appends to both lists in step.
      for (Integer index : mInputDatasetIndex) {
        mOutputDatasetIndex.add(index);
      }
      // the first step is remove noise.
      return filterInstances();

    } else {
      if (!mOrdered) {
        // order the instances by the distance to their nearest enemy.
        return orderInstances(false);

      } else {
        // After the Reference Set is ready, we continue with the DROP1 method.
        if (!mCalcNeighbourAssociate) {
          // the instance are set to search for nearest neighbours.
          mNearestNeighbourSearch.setInstances(mSolutionSet);
          // we calculate this information for every instance in mSolutionSet.
          calcNeighbourAssociateSets(mTempSet);
          // we initialize the current instance.
          mCurrInstancePos = 0;
          mCurrentInstance = mTempSet.firstInstance();
          mCalcNeighbourAssociate = true;
        } else {
          // We increase the number of iterations.
          mNumOfIterations++;
          // remove the current instance if at least as many associates are classified correctly
          // without it as with it.
          if (calcWithout(mTempSet) >= calcWith(mTempSet)) {
            removeCurrentInstance();
          }
          // every instance has been consider to be removed.
          if (mTrainSetNumInstances == mNumOfIterations) {
            return false;
          }
          // we increase the position of the current to go to the next instance in the solutionSet.
          mCurrInstancePos++;
          mCurrentInstance = mTempSet.instance(mCurrInstancePos);
        }
      }
    }
    return true;
  }

  /**
   * See the DROP4Algorithm class documentation for information regarding the logic of this method.
   *
   * @return boolean - true if, after the filter, mSolutionSet has more than one Instance; false
   *         otherwise.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  private boolean filterInstances() throws Exception {
    // we use a slightly altered version of the neighbour search where instances
    // equal to the current will not be ignored.
    mNearestNeighbourSearch.setInstances(mSolutionSet);
    ((LinearNNSearch) mNearestNeighbourSearch).setSkipIdentical(false);

    // The loop walks backwards, so deleting slot i never shifts a slot that is still to be
    // visited. An instance appended again at the end lies beyond i and is not re-tested.
    for (int i = mSolutionSet.numInstances() - 1; i >= 0; i--) {
      Instance inst = mSolutionSet.instance(i);
      // Kept before the deletion, so the original index can be restored if the removal is undone.
      int outIndex = mOutputDatasetIndex.get(i);
      if (isMisclassified(inst, mNearestNeighbourSearch.kNearestNeighbours(inst,
          mNumOfNearestNeighbour))) {
        // if the instance is misclassified, the removal test.
        int instClassified = getNumOfInstancesClassifiedOK();
        mSolutionSet.delete(i);
        mOutputDatasetIndex.remove(i);
        // update of the nearest neighbour search object.
        mNearestNeighbourSearch.setInstances(mSolutionSet);
        // The removal stands unless the count drops. For example, 40 correct before and 40 or 41
        // after means the instance stays removed, while 39 after means it is restored.
        if (instClassified > getNumOfInstancesClassifiedOK()) {
          // The restored instance is appended at the end, not put back at slot i. The two parallel
          // lists stay aligned because both are appended together.
          mSolutionSet.add(inst);
          mOutputDatasetIndex.add(outIndex);
          // update adds the instance back to the search without rebuilding it from the whole set.
          mNearestNeighbourSearch.update(inst);
        }
      }
    }

    if (mSolutionSet.numInstances() <= 1) {
      return false;
    }

    mFilter = true;
    // reset for subsequent iterations of the algorithm.
    ((LinearNNSearch) mNearestNeighbourSearch).setSkipIdentical(true);
    return true;
  }

  /**
   * Returns the number of instances that are classified with the correct class.
   *
   * @return the number of instances that are classified with the correct class
   *
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  private int getNumOfInstancesClassifiedOK() throws Exception {
    // Each instance is classified by its k nearest neighbours in the current mSolutionSet.
    int instOK = 0;
    for (int i = 0; i < mSolutionSet.numInstances(); i++)
      if (!isMisclassified(mSolutionSet.instance(i), mNearestNeighbourSearch.kNearestNeighbours(
          mSolutionSet.instance(i), mNumOfNearestNeighbour)))
        instOK++;
    return instOK;
  }

  /**
   * To initialize or reset for other set
   *
   * @param train the train set to use
   * @throws NotEnoughInstancesException - this exception is thrown if the number of instances of
   *           the dataset is less than 2.
   */
  @Override
  public void reset(Instances train) throws NotEnoughInstancesException {

    super.reset(train);
  }

  /**
   * To initialize or reset for other set
   *
   * @param train the train set to use
   * @param inputDatasetIndex the index of the original instances.
   * @throws NotEnoughInstancesException - this exception is thrown if the number of instances of
   *           the dataset is less than 2.
   */
  @Override
  public void reset(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {

    super.reset(train, inputDatasetIndex);
    mFilter = false;
  }
}
