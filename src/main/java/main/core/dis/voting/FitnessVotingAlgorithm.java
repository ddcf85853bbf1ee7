package main.core.dis.voting;

import java.io.Serializable;

import main.core.util.InstanceIS;
import main.core.util.Statistics;

import weka.core.Instances;

/**
 * Clase que implementa el algoritmo Fitness Votes, de forma que se obtiene un conjunto de 
 * datos resultantes de la VotesContest. Tiene un vector para asociar cada instancia con 
 * su número de votos en el mismo orden que el conjunto de datos.
 */
public class FitnessVotingAlgorithm extends VotingAlgorithm implements Serializable {

    /**
	 * ID version de la clase.
	 */
	private static final long serialVersionUID = -8410236914298993214L;
	/**
	 * Valor umbral entero para el cual calcularemos el valor de la función fitness.
	 */
	private int mThresholdValue;
	/**
	 * Valor alfa entre 0 y 1 que representa el porcentaje de importancia que se le da al error.
	 */
	private double mAlpha;
	/**
	 * Porcentaje entre 0 y 100 que representa el porcentaje de datos que usaremos como conjunto 
	 * test para el calculo de la función fitness.
	 */
	private double mPercentageRetained;
	/**
	 * Variable que guarda el umbral seleccionado mediante la función fitness para que pueda ser consultado.
	 */
	public int mFitnessThreshold;
    
    /**
     * Constructor vacío.
     */
    public FitnessVotingAlgorithm() {
    
    }

    /**
     * Constructor de la clase.
     * @param trainSet Dataset de entrenamiento.
     * @param numOfVotes Número de votos emitidos por el conjunto de votantes.
     */
    public FitnessVotingAlgorithm(final Instances trainSet,
    		                      final int[] numOfVotes) {

        super(trainSet, numOfVotes);
    }

    /**
     * Fija los límites de la función fitness a valores enteros entre 1 y threshold.
     * @param thresholdValue Valor máximo para el cual se calculará la función fitness.
     */
    public void setThresholdValue(int thresholdValue) {

        if (thresholdValue <= 0) {
        	throw new IllegalArgumentException("El valor umbral debe ser mayor que 0.");
        }
        mThresholdValue = thresholdValue;
    }

    /**
     * Guarda el valor de alfa de la clase.
     * @param alpha Valor alfa entre 0 y 1 que represente la importancia que se le da al error 
     * con respecto al tamaño del edizado.
     */
    public void setAlpha(double alpha) {

        if (alpha < 0.0 || alpha > 1.0) {
            throw new IllegalArgumentException("El valor de alfa debe estar en el intervalo [0, 1]");
        }
        mAlpha = alpha;
    }

    /**
     * Guarda el valor del porcentaje de datos que se utilizará como conjunto test para el cálculo de 
     * la función fitness.
     * @param percentage Valor que indica el porcentaje de datos se usará como conjunto test para el cálculo de la función fitness.
     */
    public void setPercentageRetained(double percentage) {

        if (percentage <= 0 || percentage > 100) {
            throw new IllegalArgumentException("El porcentaje debe estar en el intervalo (0, 100]");
        }
        mPercentageRetained = percentage;
    }

    @Override
    public void setParameters(String[] args) throws IllegalArgumentException {

        if (args.length != 3) {
            throw new IllegalArgumentException("Número de argumentos incorrecto");
        }
        // The arguments are positional: threshold, alpha, then test percentage. A parse failure
        // throws NumberFormatException, which is itself an IllegalArgumentException.
        setThresholdValue(Integer.parseInt(args[0]));
        setAlpha(Double.parseDouble(args[1]));
        setPercentageRetained(Double.parseDouble(args[2]));
    }

    /**
     * Devuelve el umbral que se seleccionó mediante la función fitness tras la última llamada.
     * @return mFitnessThreshold.
     */
    public int getFitnessThreshold() {
    	
        return mFitnessThreshold;
    }
    
    @Override
    public Instances getSelectedInstances() throws Exception {

        Instances tmpInstances = new Instances(mTrainSet, mTrainSet.numInstances());
        // The threshold is recomputed on every call, using a new random test subset, and it is
        // then readable through getFitnessThreshold.
        mFitnessThreshold = calcMinFitnessFunction();

        // Creamos un dataset con todas las instancias que tienen menos votos
        // que el valor del umbral de la función fitness.
        for (int i = 0; i < mNumOfVotes.length; i++) {
            // When no threshold yields a non-empty set, mFitnessThreshold is 0 and no vote count
            // passes, so the result is empty.
            if (mNumOfVotes[i] < mFitnessThreshold) {
                tmpInstances.add(mTrainSet.instance(i));
                // Indices are appended without clearing, so repeated calls without reset
                // accumulate entries.
                mOutputDatasetIndex.add(i);
            }
        }
        return tmpInstances;
    }

    /**
     * Función que encuentra el valor entero para el cual la función fitness devuelve
     * su valor mínimo. La función fitness es una función definida por dos sumandos. 
     * El primero de ellos es el tamaño normalizado con respecto al tamaño del dataset 
     * de entrenamiento original del edizado resultado tras la votación por ruido. Para
     * ello obtenemos todas las instancias que tienen número de votos menor que el
     * propuesto y lo comparamos con el dataset de entrenamiento. El segundo de ellos 
     * es el error cometido al clasificar el dataset de test utilizando el borrado
     * por ruido con el dataset de entrenamiento. Tendremos como resultado el valor
     * entero que consigue un mínimo, comparando la función fitness para todos los 
     * enteros hasta threshold. En el caso en el que al menos dos de ellos devuelvan el 
     * mínimo devuelve el menor usando del método getInstancesUnderThreshold para hacerlo.
     * @return Valor entero de la función fitness.
     */
    private int calcMinFitnessFunction() throws Exception {

        double min = Double.MAX_VALUE, tmpMin = 0.0, auxTurnover = 0.0, auxError = 0.0;
        int minFitnessFunctionPos = 0;
        Instances testSet = InstanceIS.getRandomSubset(mTrainSet, mPercentageRetained);
        // Thresholds are tried from 1 up to mThresholdValue inclusive; a threshold of 1 keeps only
        // instances with zero votes.
        for (int i = 1; i <= mThresholdValue; i++) {

            Instances trainSet = getInstancesUnderThreshold(i);
            // Empty candidate sets are skipped, so they are never scored.
            if (trainSet.numInstances() != 0) {
            	
            	auxError = Statistics.getClassificationError(trainSet, testSet);
                auxTurnover = (double) trainSet.numInstances() / mTrainSet.numInstances();
                // With alpha = 0.5, an error of 0.2 and 30 of 100 instances kept, the score is
                // 0.5·0.2 + 0.5·0.3 = 0.25.
                tmpMin = mAlpha * auxError + (1.0 - mAlpha) * auxTurnover;

                // Sólo guardamos el valor menor, asi nos protegemos en el caso de varios
                // resultados con el valor mínimo devolviendo siempre el menor.
                if (tmpMin < min) {
                    min = tmpMin;
                    minFitnessFunctionPos = i;
                }
            }
        }
        return minFitnessFunctionPos;
    }

    /**
     * Dado un valor entero de la función fitness devuelve un dataset con todas las instancias cuyo
     * número de votos es menor que threshold.
     * @param threshold Valor entero de la función fitness.
     * @return Un conjunto con todas las instancias ganadoras del votaje.
     */
    private Instances getInstancesUnderThreshold(final int threshold) {

        Instances tmpInstances = new Instances(mTrainSet, mTrainSet.numInstances());
        for (int i = 0; i < mNumOfVotes.length; i++) {
            if (mNumOfVotes[i] < threshold) {
            	tmpInstances.add(mTrainSet.instance(i));
            }
        }
        return tmpInstances;
    }
}
