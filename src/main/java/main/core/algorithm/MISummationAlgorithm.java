package main.core.algorithm;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.InstanceIS;

import weka.core.Instances;

/**
 * Clase para ejecutar el algoritmo MI Summation usando un valor
 * alpha de entrada.
 *
 */
public class MISummationAlgorithm extends MIAlgorithm {
	private static final long serialVersionUID = -3547152812648929013L;

	/**
	 * Construye por defecto el algoritmo.
	 */
	public MISummationAlgorithm() {
		super();
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	public MISummationAlgorithm(final Instances train) throws NotEnoughInstancesException {
		super(train);
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento y el
	 * dataset index.
	 *
	 * @param train
	 * @param inputDatasetIndex
	 * @throws NotEnoughInstancesException
	 */
	public MISummationAlgorithm(final Instances train, final int[] inputDatasetIndex)
			throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
	}

	/**
	 * Same three-phase sequence as MI Divide K: neighbours, then MI, then one instance per call.
	 * Only the removal test differs.
	 */
	@Override
	public boolean step() throws Exception {
		double cDiff = 0; // Contador de diferencia

		if (!mCalcNeighbours) { // Primero calcula los vecinos cercanos
			mCalcNeighbours = true;
			calcNearestNeighbours();
		}
		else {
			if (!mCalcMI) { // Segundo calcula MI
				mCalcMI = true;
				calcMutualInformation();
			}
			else {
				// Seleccionar la instancia
				mNumOfIterations++;

				// The differences are signed, so neighbours with a lower MI reduce the sum.
				for (int j = 0; j < mNumOfNearestNeighbour; j++)
					cDiff += mMI[mNearestNeighbour[mCurrInstancePos][j]] - mMI[mCurrInstancePos];

				// This is the same as the mean difference reaching alpha. Example: k=3,
				// alpha=0.05, differences 0.10, 0.06, 0.04 sum to 0.20 ≥ 0.15, so the instance is
				// removed. With 0.10, 0.06, -0.12 the sum is 0.04, so it stays.
				if (cDiff >= mNumOfNearestNeighbour * mAlpha) {
					int solutionSetPosition = InstanceIS.getPosOfInstance(mSolutionSet, mCurrentInstance);
					// Both deletions use the same position so the two structures stay aligned.
					mSolutionSet.delete(solutionSetPosition);
					mOutputDatasetIndex.remove(solutionSetPosition);
				}

				// Condicion de parada
				if (mTrainSet.numInstances() == mNumOfIterations)
					return false;

				mCurrInstancePos += 1;
				mCurrentInstance = mTrainSet.instance(mCurrInstancePos);
			}
		}
		return true;
	}

	/**
	 * Resetea los parametros y la clase con los nuevos parametros.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	@Override
	public void reset(final Instances train) throws NotEnoughInstancesException {
		super.reset(train);
	}

	/**
	 * Resetea los parametros y la clase con los nuevos parametros.
	 *
	 * @param train
	 * @param inputDatasetIndex
	 * @throws NotEnoughInstancesException
	 */
	@Override
	public void reset(final Instances train, final int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super.reset(train, inputDatasetIndex);
		init();
	}
}
