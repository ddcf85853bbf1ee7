package main.core.algorithm;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.InstanceIS;

import weka.core.Instances;

/**
 * Clase para ejecutar el algoritmo MI Divide K usando un valor
 * alpha de entrada.
 */
public class MIDivideKAlgorithm extends MIAlgorithm {
	private static final long serialVersionUID = -3547152812648929013L;

	/**
	 * Construye por defecto el algoritmo.
	 */
	public MIDivideKAlgorithm() {
		super();
	}

	/**
	 * Construye el algoritmo con el conjunto de entrenamiento.
	 *
	 * @param train
	 * @throws NotEnoughInstancesException
	 */
	public MIDivideKAlgorithm(final Instances train) throws NotEnoughInstancesException {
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
	public MIDivideKAlgorithm(final Instances train, final int[] inputDatasetIndex)
			throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
	}

	/**
	 * Ejecuta un paso del algoritmo. Devuelve true si puede continuar con
	 * el algoritmo debido a que no alcanzado la condición de parada y
	 * falso en caso contrario.
	 *
	 * @return true en caso de que se pueda continuar en otro paso. False, en
	 *         caso contrario.
	 * @throws Exception
	 */
	@Override
	public boolean step() throws Exception {
		// Counts the neighbours whose MI is higher than the current instance's MI by more than
		// alpha.
		double cDiff = 0; // Contador de diferencia

		// step works in three phases: the first call finds the neighbours, the second computes MI,
		// and every later call judges one instance, in training-set order.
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

				for (int j = 0; j < mNumOfNearestNeighbour; j++)
					if (mMI[mNearestNeighbour[mCurrInstancePos][j]]
							- mMI[mCurrInstancePos] > mAlpha) cDiff += 1;

				// The instance is removed only when all k neighbours exceed it. Example: k=3,
				// alpha=0.05, own MI 0.20 and neighbours 0.30, 0.26, 0.24 give differences 0.10,
				// 0.06, 0.04. That is a count of 2, so the instance stays.
				if (cDiff >= mNumOfNearestNeighbour) {
					int solutionSetPosition = InstanceIS.getPosOfInstance(mSolutionSet, mCurrentInstance);
					// Both deletions use the same position, so the solution set and the output
					// index stay aligned.
					mSolutionSet.delete(solutionSetPosition);
					mOutputDatasetIndex.remove(solutionSetPosition);
				}

				// Condicion de parada
				if (mTrainSet.numInstances() == mNumOfIterations)
					return false;

				// This is reached only while iterations < numInstances, so the next position is in
				// range.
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
