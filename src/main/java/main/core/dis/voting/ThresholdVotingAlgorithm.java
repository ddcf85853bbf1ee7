package main.core.dis.voting;

import java.io.Serializable;

import weka.core.Instances;

/**
 * Clase que implementa el algoritmo votes, de forma que dado un umbral se elige un 
 * conjunto de datos resultantes de la VotesContest.
 */
public class ThresholdVotingAlgorithm extends VotingAlgorithm implements Serializable {

	/**
	 * ID version de la clase.
	 */
	private static final long serialVersionUID = -4371180870211434475L;
	
    /**
     * Valor umbral que deben alcanzar las instancias para ser eliminadas.
     */
    private int mThreshold;
    
    /**
     * Constructor vacío.
     */
    public ThresholdVotingAlgorithm() {
    
    }

    /**
     * Constructor de la clase.
     * @param trainSet Dataset de entrenamiento.
     * @param numOfVotes Número de votos emitidos por el conjunto de votantes.
     */
    public ThresholdVotingAlgorithm(final Instances trainSet,
    		                        final int[] numOfVotes) {
        super(trainSet, numOfVotes);
    }

    /**
     * Guarda el valor umbral de la clase.
     * @param threshold Valor umbral introducido por parámetro.
     * @throws IllegalArgumentException Si threshold <= 0 lanza esta excepción.
     */
    public void setThreshold(int threshold) {

        if (threshold <= 0) {
        	throw new IllegalArgumentException("El valor umbral debe ser mayor que 0.");
        }
        mThreshold = threshold;
    }

    @Override
    public void setParameters(String[] args) throws IllegalArgumentException {

        if (args.length != 1) {
            throw new IllegalArgumentException("Número de argumentos incorrecto");
        }
        setThreshold(Integer.parseInt(args[0]));
    }
    
        /**
     * Devuelve un conjunto con las instancias que tienen menos votos que el valor 
     * umbral, según el vector de votos de la clase madre (variable
     * mNumOfVotes).
     * @return Un conjunto de datos al que se le han eliminado las instancias con demasiados votos.
     */
    @Override
    public Instances getSelectedInstances() {

        // The initial capacity of one tenth is only a sizing hint; the set grows as needed.
        Instances tmpInstances = new Instances(mTrainSet, mTrainSet.numInstances() / 10);
        for (int i = 0; i < mNumOfVotes.length; i++) {
            // The comparison is strict, so an instance with exactly mThreshold votes is removed.
            if (mNumOfVotes[i] < mThreshold) {
                tmpInstances.add(mTrainSet.instance(i));
                // These indices refer to positions in mTrainSet and are appended without clearing
                // between calls.
                mOutputDatasetIndex.add(i);
            }
        }
        return tmpInstances;
    }
}
