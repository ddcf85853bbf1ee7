package main.core.algorithm;

import java.io.Serializable;
import java.util.Vector;

import main.core.algorithm.sort.SortByDistance;
import main.core.exception.NotEnoughInstancesException;
import main.core.util.InstanceIS;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Implementation of the DROP2 instance selection algorithm.
 */
public class DROP2Algorithm extends DROPAlgorithm implements Serializable {

  /** For serialization */
  private static final long serialVersionUID = -7825386052332191726L;

  /**
   * Copy of the ordered mSolutionSet. It is used as the reference set while instances are removed
   * from mSolutionSet.
   */
  protected Instances mTempSet;

  /**
   * It indicates if the instances has been ordered. Once ordered, the variable mTempSet is
   * created, with the same instances of mSolutionSet, ordered by the distance of the nearest
   * enemy. mTempSet will be our reference set.
   */
  protected boolean mOrdered;

  /** It holds the original size of the Training Set */
  protected int mTrainSetNumInstances;

  /**
   * Basic constructor.
   */
  public DROP2Algorithm() {
    // Leaves mOrdered false and mTempSet null until the first step orders the data.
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
  public DROP2Algorithm(Instances train) throws NotEnoughInstancesException {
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
  public DROP2Algorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
    super(train, inputDatasetIndex);
  }

  /**
   * It executes one step of the DROP2 Algorithm.
   * 
   * @return boolean - false when the Algorithm has finished, true otherwise. In the case of the
   *         DROP2, the Algorithm finishes when all the Instances were considered for removing.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  @Override
  public boolean step() throws Exception {

    if (!mOrdered) {
      // Initially, order the instances by the distance to their nearest enemy.
      mSolutionSet = new Instances(mTrainSet);
      for (Integer index : mInputDatasetIndex)
        mOutputDatasetIndex.add(index);
      // The first call only removes duplicates and sorts. It returns false when one instance or
      // none remain, so no neighbour work is attempted.
      return orderInstances(false);

    } else {
      // After the Reference Set is ready, we continue with the DROP1 method.
      if (!mCalcNeighbourAssociate) {
        // we calculate this information.
        mNearestNeighbourSearch.setInstances(mSolutionSet);
        // Neighbour and associate lists are built against mTempSet, the fixed-order copy. They are
        // never indexed by mSolutionSet positions, which shift on every removal.
        calcNeighbourAssociateSets(mTempSet);
        mCurrInstancePos = 0;
        // Candidates are visited in the order of mTempSet, that is, sorted by distance to the
        // nearest enemy. The visit order does not follow the shrinking solution set.
        mCurrentInstance = mTempSet.firstInstance();
        mCalcNeighbourAssociate = true;
      } else {
        // remove the current instance if at least as many associates are classified correctly
        // without it as with it.
        if (calcWithout(mTempSet) >= calcWith(mTempSet)) {
          // Unlike DROP1, the position is always advanced afterwards, because mTempSet never
          // shrinks.
          removeCurrentInstance();
        }

        // The scan ends once the last instance of mTempSet has been evaluated. For example, with 8
        // instances the step that evaluates position 7 returns false.
        if (mCurrInstancePos == (mTempSet.numInstances() - 1)) {
          return false;
        }
        // we increase the position of the current to go to the next instance in the solutionSet.
        mCurrInstancePos++;
        mCurrentInstance = mTempSet.instance(mCurrInstancePos);
      }
    }
    return true;
  }

  /**
   * This method removes duplicate Instances and orders mSolutionSet by the distance to the
   * nearest enemy.
   * 
   * @param ascending - true to order by increasing distance to the nearest enemy, false for
   *          decreasing.
   * @return boolean - true if, after removing duplicates, mSolutionSet has more than one
   *         Instance and could be ordered; false otherwise.
   */
  protected boolean orderInstances(boolean ascending) {

    // Instances that are repeated are consider the same, so only one of them will
    // be used later on.
    InstanceIS.removeDuplicateInstances(mSolutionSet, mOutputDatasetIndex);
    // A set of 0 or 1 instances has no neighbour to compare against, so the run stops here.
    if (mSolutionSet.numInstances() <= 1) {
      // a instance can't compare itself, if the solutionSet only has one instance,
      // that is not possible.
      return false;
    }
    // Instances are ordered by the distance to their nearest enemy.
    SortByDistance sbd = new SortByDistance(mSolutionSet, mOutputDatasetIndex);
    sbd.orderByNearestEnemy(ascending);
    // The set and the index list are taken together from the sorter, so both keep the same order.
    mSolutionSet = sbd.getOrderedSet();
    mOutputDatasetIndex = sbd.getOutputDatasetIndex();

    mOrdered = true;
    // mTempSet is a snapshot taken after sorting. Its size and order stay fixed while mSolutionSet
    // loses instances.
    mTempSet = new Instances(mSolutionSet);
    // a pointer for how many instances need to be evaluate.
    mTrainSetNumInstances = mSolutionSet.numInstances();
    return true;
  }

  /**
   * Remove current Instance from mSolutionSet. The associates will search a new neighbour without
   * taking the removed instance into account.
   * 
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  protected void removeCurrentInstance() throws Exception {

    // the instance is removed
    int solutionSetPosition = InstanceIS.getPosOfInstance(mSolutionSet, mCurrentInstance);
    mSolutionSet.delete(solutionSetPosition);
    mOutputDatasetIndex.remove(solutionSetPosition);

    // The search must reflect the removal before associates look for replacement neighbours.
    mNearestNeighbourSearch.setInstances(mSolutionSet);

    int associatePos;
    // Associates are indexed by the mTempSet position, which stays stable. Only mSolutionSet and
    // mOutputDatasetIndex lose an entry, while mNeighbours and mAssociates keep one slot per
    // mTempSet instance.
    for (Instance assoc : mAssociates.elementAt(mCurrInstancePos)) {
      // The lookup is in mTempSet because mNeighbours is laid out by mTempSet positions.
      associatePos = InstanceIS.getPosOfInstance(mTempSet, assoc);
      // One neighbor is removed.
      InstanceIS.removeInstanceFromVector(mCurrentInstance, mNeighbours.elementAt(associatePos));
      // We calculate new neighbour for this neighbour and update it inside mNeighbours
      Vector<Instance> newNeighbours =
          getNewNeighbours(assoc, mNeighbours.elementAt(associatePos), mTempSet);
      mNeighbours.set(associatePos, newNeighbours);
    }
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
    // Clears the ordering state, so the next step sorts the new set again.
    mTrainSetNumInstances = 0;
    mOrdered = false;
  }
}
