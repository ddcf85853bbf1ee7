package weka.filters.supervised.instance;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Enumeration;
import java.util.Vector;

import main.core.algorithm.Algorithm;
import main.core.algorithm.BSEAlgorithm;
import main.core.algorithm.CNNAlgorithm;
import main.core.algorithm.DROP1Algorithm;
import main.core.algorithm.DROP2Algorithm;
import main.core.algorithm.DROP3Algorithm;
import main.core.algorithm.DROP4Algorithm;
import main.core.algorithm.DROP5Algorithm;
import main.core.algorithm.HMNEAlgorithm;
import main.core.algorithm.HMNEIAlgorithm;
import main.core.algorithm.ICFAlgorithm;
import main.core.algorithm.MSSAlgorithm;
import main.core.algorithm.RNNAlgorithm;
import main.core.dis.DemocraticInstanceSelection;
import main.core.dis.partitioning.GrandTourPartitioningAlgorithm;
import main.core.dis.partitioning.PartitioningAlgorithm;
import main.core.dis.partitioning.UniformPartitioningAlgorithm;
import main.core.dis.voting.FitnessVotingAlgorithm;
import main.core.dis.voting.VotingAlgorithm;

import weka.core.Capabilities;
import weka.core.Capabilities.Capability;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.SelectedTag;
import weka.core.Tag;
import weka.core.TechnicalInformation;
import weka.core.TechnicalInformation.Field;
import weka.core.TechnicalInformation.Type;
import weka.core.Utils;
import weka.filters.Filter;
import weka.filters.SupervisedFilter;

/**
 * Weka supervised filter that runs democratic instance selection over the first batch and outputs
 * only the instances it keeps. Any later batch is passed through unchanged.
 */
public class DIS extends Filter implements SupervisedFilter, OptionHandler, InstanceSelectionFilterIF {
    /**
     * Para evitar el warning al serializar el objeto...
     */
    private static final long serialVersionUID = 4328491124397724128L;
    
    /**
     * Objeto DIS que ejecutará toda la técnica
     */
    private DemocraticInstanceSelection mDIS;
    
    /**
     * Algoritmo que se utilizará
     */
    private Algorithm mAlgorithm;
    
    /**
     * Tiempos transcurridos durante la ejecución
     */
    private long mCPUTimeElapsed, mUserTimeElapsed;
    
    /**
     * Número de vecinos más cercanos a usar.
     */
    private int mNearestNeighbourNum = 1;
    
    /**
     * Número de veces que se ejecutará la técnica
     */
    private Integer mRoundNum = 10;
    
    /**
     * Número de partes en que se dividirá el conjunto
     */
    private Integer mSubsetNum = 5;
    
    /**
     * Amplitud angular que se usará para generar la dirección
     */
    private Integer mAngleVariability = 15;
    
    /**
     * Porcentaje de remuestreo entre rondas (sólo para el particionado uniforme)
     */
    private Integer mPercResampling = 25;
    
    /**
     * Valor alpha para calcular el umbral
     */
    private Double mAlpha = 0.75;
    
    /**
     * Porcentaje de error para calcular la precisión
     */
    private Double mErrorPercentage = 1D;
    
    /**
     * Algoritmos disponibles a utilizar
     */
    public static final int TYPE_CNN = 0;
    /**
     * Ids must match the order in TAGS_TYPE and the list shown in listOptions for -T.
     */
    public static final int TYPE_RNN = 1;
    public static final int TYPE_MSS = 2;
    public static final int TYPE_ICF = 3;
    public static final int TYPE_BSE = 4;
    public static final int TYPE_DROP1 = 5;
    public static final int TYPE_DROP2 = 6;
    public static final int TYPE_DROP3 = 7;
    public static final int TYPE_DROP4 = 8;
    public static final int TYPE_DROP5 = 9;
    public static final int TYPE_HMNE = 10;
    public static final int TYPE_HMNEI = 11;
    
    /**
     * Algoritmo que se va a ejecutar.
     */
    public static final Tag[] TAGS_TYPE = {
        new Tag(TYPE_CNN, "CNN Algorithm"),
    	new Tag(TYPE_RNN, "RNN Algorithm"),
    	new Tag(TYPE_MSS, "MSS Algorithm"),
    	new Tag(TYPE_ICF, "ICF Algorithm"),
    	new Tag(TYPE_BSE, "BSE Algorithm"),
    	new Tag(TYPE_DROP1, "DROP1 Algorithm"),
    	new Tag(TYPE_DROP2, "DROP2 Algorithm"),
    	new Tag(TYPE_DROP3, "DROP3 Algorithm"),
    	new Tag(TYPE_DROP4, "DROP4 Algorithm"),
    	new Tag(TYPE_DROP5, "DROP5 Algorithm"),
    	new Tag(TYPE_HMNE, "HMNE Algorithm"),
    	new Tag(TYPE_HMNEI, "HMNEI Algorithm")
    };

    /**
     * Tipo de algoritmo a utilizar
     */
    protected int mType = TYPE_CNN;
    
    /**
     * Particionados disponibles.
     */
    public static final int PART_GT = 1;
    public static final int PART_RR = 2;
    
    /**
     * Partitioning ids start at 1, not 0. This matches the -P help text and the default PART_GT.
     */
    public static final Tag[] TAGS_PART = {
        new Tag(PART_GT, "Grand Tour"),
        new Tag(PART_RR, "Random Resample")
    };
    
    /**
     * Algoritmo de particionamiento a utilizar
     */
    protected int mPartitioning = PART_GT;
    
    /**
     * Devuelve el número de vecinos a utilizar (sólo válido para ICF, BSE y Drop1-5)
     * @return Entero con el número de vecinos
     */
    public int getNumOfNearestNeighbour() {
        return mNearestNeighbourNum;
    }
    
    /**
     * Establece el número de vecinos más cercanos a utilizar (sólo válido para ICF, BSE y
     *  Drop1-5)
     * @param nn Número de vecinos mayor estricto a cero.
     */
    public void setNumOfNearestNeighbour(int nn) {
        // Rejects 0 and negatives. Values parsed from -K by setOptions go through this check as
        // well.
        if (nn < 1) {
            throw new IllegalArgumentException("El número de vecinos cercanos "
                    + "debe ser mayor de 0.");
        }
        
        mNearestNeighbourNum = nn;
    }
    
    /**
     * Devuelve el texto de explicación de una opción
     * 
     * @return Descripción de la propiedad.
     */
    public String numOfNearestNeighbourTipText() {
        return "Nearest neighbour number to used.";
    }
    
    /**
     * Obtiene el número de rondas en que la técnica se ejecutará
     * 
     * @return Número de rondas
     */
    public int getRoundNumber() {
        return mRoundNum;
    }
    
    /**
     * Establece el número de rondas en las que DIS se ejecutará
     * 
     * @param rounds Número de rondas a practicar
     */
    public void setRoundNumber(int rounds) {
        mRoundNum = rounds;
    }

    /**
     * @see #getRoundNumber()
     */
    public String roundNumberTipText() {
        return "Rounds number that will execute.";
    }
    
    /**
     * Obtiene el número de subconjuntos que se deberá dividir el conjunto de datos
     * 
     * @return Número de subconjuntos
     */
    public int getSubsetNumber() {
        return mSubsetNum;
    }
    
    /**
     * Establece el número en que se dividirá el conjunto de datos
     * 
     * @param subsets Número de subconjuntos
     */
    public void setSubsetNumber(int subsets) {
        mSubsetNum = subsets;
    }
    
    /**
     * @see #getSubsetNumber()
     */
    public String subsetNumberTipText() {
        return "Subsets number in which the dataset will split.";
    }
    
    /**
     * Obtiene la variabilidad de ángulo que utilizará el algoritmo
     * 
     * @return Variabilidad del ángulo.
     */
    public int getAngleVariability() {
        return mAngleVariability;
    }
    
    /**
     * Establece la variabilidad de ángulo que utilizará el algoritmo para generar las
     *  proyecciones.
     * 
     * @param var Variabilidad de ángulo
    */
    public void setAngleVariability(int var) {
        mAngleVariability = var;
    }
    
    /**
     * @see #getAngleVariability()
     */
    public String angleVariabilityTipText() {
        return "Angle variability from one round to another.";
    }

    /**
     * Obtiene el porcentaje de remuestreo utilizado por la técnica.
     * 
     * @return porcentaje de remuestreo
     */
    public int getPercentageResampling() {
        return mPercResampling;
    }
    
    /**
     * Establece el porcentaje de remuestreo que usará el particionado uniforme.
     * 
     * @param perc Porcentaje de remuestreo.
     */
    public void setPercentageResampling(int perc) {
        mPercResampling = perc;
    }
    
    /**
     * @see #getPercentageResampling()
     */
    public String percentageResamplingTipText() {
        return "Resampling percentage from one round to another (Only for uniform partition).";
    }
    
    /**
     * Obtiene el valor de alpha utilizado por la técnica.
     * 
     * @return valor alpha
     */
    public double getAlpha() {
        return mAlpha;
    }
    
    /**
     * Establece el valor alpha el algoritmo usará cuando sea necesario.
     * 
     * @param alpha Valor alpha.
     */
    public void setAlpha(double alpha) {
        mAlpha = alpha;
    }
    
    /**
     * @see #getAlpha()
     */
    public String alphaTipText() {
        return "Alpha value to used.";
    }

    /**
     * Obtiene el porcentaje de error utilizado para calcular la precisión.
     * 
     * @return porcentaje de error
     */
    public double getErrorPercentage() {
        return mErrorPercentage;
    }
    
    /**
     * Establece el porcentaje de error utilizado para calcular la precisión.
     * 
     * @param error Porcentaje de error.
     */
    public void setErrorPercentage(double error) {
        mErrorPercentage = error;
    }
    
    /**
     * @see #getErrorPercentage()
     */
    public String errorPercentageTipText() {
        return "Error percentage to accuracy calculation.";
    }

    /**
     * Establece el tipo de algoritmo a utilizar.
     * 
     * @param value Algoritmo a utilizar.
     */
    public void setType(SelectedTag value) {
        // The tag array is compared by reference, so a SelectedTag must be built on TAGS_TYPE
        // itself. A SelectedTag built on an equal copy is silently ignored and mType keeps its old
        // value.
        if (value.getTags() == TAGS_TYPE) {
            mType = value.getSelectedTag().getID();
        }
    }

    /**
     * Muestra un botón en el que indicar el algoritmo de DIS que se usará.
     * 
     * @return Algoritmo
     */
    public SelectedTag getType() {
        return new SelectedTag(mType, TAGS_TYPE);
    }
    
    /**
     * Devuelve el texto de explicación de una opción
     * 
     * @return Descripción de la propiedad.
     */
    public String typeTipText() {
        return "Instance selection algorithm to use.";
    }
    
    /**
     * Establece el tipo de algoritmo de particionamiento a utilizar.
     * 
     * @param value Algoritmo de particionamiento a utilizar.
     */
    public void setPartitioningType(SelectedTag value) {
        // As in setType, only a SelectedTag built on this TAGS_PART array is accepted. Any other
        // array leaves mPartitioning unchanged.
        if (value.getTags() == TAGS_PART) {
            mPartitioning = value.getSelectedTag().getID();
        }
    }

    /**
     * Muestra un botón en el que indicar el algoritmo de particionamiento de DIS que se usará.
     * 
     * @return Algoritmo
     */
    public SelectedTag getPartitioningType() {
        return new SelectedTag(mPartitioning, TAGS_PART);
    }
    
    /**
     * Devuelve el texto de explicación de una opción
     * 
     * @return Descripción de la propiedad.
     */
    public String partitioningTypeTipText() {
        return "Partitioning type to use.";
    }

    /**
     * Obtiene el string de opciones como se utiliza con setOptions. 
     *
     * @return Arreglo string con las opciones
     */
    @Override
	public String[] getOptions() {
        Vector<String> result;
        result = new Vector<String>();

        result.add("-T");
        // Type and partitioning are written as numeric ids, the same form that setOptions parses
        // back.
        result.add("" + mType);
        result.add("-R");
        result.add("" + mRoundNum);
        result.add("-S");
        result.add("" + mSubsetNum);
        result.add("-P");
        result.add("" + mPartitioning);
        result.add("-V");
        result.add("" + mAngleVariability);
        result.add("-M");
        result.add("" + mPercResampling);
        result.add("-A");
        result.add("" + mAlpha);
        result.add("-E");
        result.add("" + mErrorPercentage);
        result.add("-K");
        // -K is written on every call, even though only ICF, BSE and DROP1-5 use it.
        result.add("" + this.getNumOfNearestNeighbour());

        return result.toArray(new String[result.size()]);
    }
    
    @Override
    public Enumeration<Option> listOptions() {
        Vector<Option> newVector = new Vector<Option>();
  
        newVector.addElement(new Option("\tSpecifies the number of nearest neighbours"
                + "\n\t(default 1)", "K", 1, "-K <num>"));
        newVector.addElement(new Option("\tRound number\n\t(default 10)", "R", 1,
                "-R <num>"));
        newVector.addElement(new Option("\tNumber of bins\n\t(default 5)", "S", 1,
                "-S <num>"));
        newVector.addElement(new Option("\tSet type of partitioning "
                                        + "(default: 1)\n"
                                        + "\t\t 1 = Grand Tour\n"
                                        + "\t\t 2 = Random Resample\n",
                                                       "P", 1, "-P <int>"));
        newVector.addElement(new Option("\tAngle variability\n\t(default 15)", "V", 1,
                "-V <num>"));
        newVector.addElement(new Option("\tResample percentage\n\t(default 25)", "M", 1,
                "-M <num>"));
        newVector.addElement(new Option("\tValue of alpha\n\t(default 0.75)", "A", 1,
                "-A <num>"));
        newVector.addElement(new Option("\tInstances percentage to calculate the error"
                + "\n\t(default 1)", "E", 1, "-E <num>"));
        newVector.addElement(new Option("\tSet type of solver "
                                        + "(default: 0)\n"
                                        + "\t\t 0 = CNN Algorithm\n"
                                        + "\t\t 1 = RNN Algorithm\n"
                                        + "\t\t 2 = MSS Algorithm\n"
                                        + "\t\t 3 = ICF Algorithm\n"
                                        + "\t\t 4 = BSE Algorithm\n"
                                        + "\t\t 5 = Algoritmo DROP1\n"
                                        + "\t\t 6 = Algoritmo DROP2\n"
                                        + "\t\t 7 = Algoritmo DROP3\n"
                                        + "\t\t 8 = Algoritmo DROP4\n"
                                        + "\t\t 9 = Algoritmo DROP5\n"
                                        + "\t\t 10 = Algoritmo HMNE\n"
                                        + "\t\t 11 = Algoritmo HMNEI\n",
                                                       "T", 1, "-T <int>"));
  
        return newVector.elements();
    }

    /**
     * Establece las opciones a partir de un arreglo de strings; las opciones ausentes
     *  toman su valor por defecto.
     * 
     * @param options Opciones
     * @exception Excepción si falla algún parámetro
     */
    @Override
	public void setOptions(String[] options) throws Exception {
        String numStr = Utils.getOption('K', options);
        String roundStr = Utils.getOption('R', options);
        String subsetStr = Utils.getOption('S', options);
        String partStr = Utils.getOption('P', options);
        String varStr = Utils.getOption('V', options);
        String resampStr = Utils.getOption('M', options);
        String alphaStr = Utils.getOption('A', options);
        String errorStr = Utils.getOption('E', options);
        String typeStr = Utils.getOption('T', options);
        
        // Options that are absent are reset to their defaults rather than kept. Calling setOptions
        // with an empty array restores every default.
        if (numStr.length() != 0) {
            setNumOfNearestNeighbour(Integer.parseInt(numStr));
        } else {
            setNumOfNearestNeighbour(1);
        }
        
        // The -T value must be one of the TYPE_ ids. If it is not, constructing the SelectedTag
        // fails and setOptions throws.
        if (typeStr.length() != 0) {
            setType(new SelectedTag(Integer.parseInt(typeStr), TAGS_TYPE));
        } else {
            setType(new SelectedTag(TYPE_CNN, TAGS_TYPE));
        }
        
        if (roundStr.length() != 0) {
            setRoundNumber(Integer.parseInt(roundStr));
        } else {
            setRoundNumber(10);
        }
        
        if (subsetStr.length() != 0) {
            setSubsetNumber(Integer.parseInt(subsetStr));
        } else {
            setSubsetNumber(5);
        }
        
        if (partStr.length() != 0) {
            setPartitioningType(new SelectedTag(Integer.parseInt(partStr), TAGS_PART));
        } else {
            setPartitioningType(new SelectedTag(PART_GT, TAGS_PART));
        }
        
        if (varStr.length() != 0) {
            setAngleVariability(Integer.parseInt(varStr));
        } else {
            setAngleVariability(15);
        }
        
        if (resampStr.length() != 0) {
            setPercentageResampling(Integer.parseInt(resampStr));
        } else {
            setPercentageResampling(25);
        }
        
        if (alphaStr.length() != 0) {
            setAlpha(Double.parseDouble(alphaStr));
        } else {
            setAlpha(0.75);
        }
        
        if (errorStr.length() != 0) {
            setErrorPercentage(Double.parseDouble(errorStr));
        } else {
            setErrorPercentage(1D);
        }
    }

    /**
     * Devuelve la información técnica con detalles muy específicos acerca del DIS en general.
     * 
     * @return Objeto con toda la información
     */
    public TechnicalInformation getTechnicalInformation() {
        TechnicalInformation     result;
        
        result = new TechnicalInformation(Type.ARTICLE);
        result.setValue(Field.AUTHOR, "García-Osorio, C. and de Haro-García, A. "
                + "and García-Pedrajas, N.");
        result.setValue(Field.TITLE, "Democratic instance selection: A linear complexity "
                + "instanceselection algorithm based on classifier ensemble concepts");
        result.setValue(Field.JOURNAL, "Artificial Intelligence");
        result.setValue(Field.YEAR, "2010");
        result.setValue(Field.PUBLISHER, "Elsevier");
        
        return result;
    }

    /**
     * Ver {@link Filter#setInputFormat(Instances)}. El formato de salida es el mismo
     *  que el de entrada.
     * 
     * @param instanceInfo Conjunto de datos.
     */
    @Override
	public boolean setInputFormat(Instances instanceInfo) throws Exception {
      super.setInputFormat(instanceInfo);
      // The output header is the input header. Instances are removed, never modified, so the
      // output format is known before any data arrives.
      super.setOutputFormat(instanceInfo);
      return true;
    }

    /**
     * Almacena la instancia hasta el primer lote; después la pasa directamente a la salida.
     * @param instance Instancia a colocar en la salida de datos.
     */
    @Override
	public boolean input(Instance instance) {
        if (getInputFormat() == null) {
            throw new IllegalStateException("No input instance format defined");
        }

        // The output of the previous batch is discarded when the first instance of a new batch
        // arrives, not when the batch ends.
        if (m_NewBatch) {
            resetQueue();
            m_NewBatch = false;
        }
        
        // After the first batch, instances are neither buffered nor filtered. Returning true tells
        // the caller output is ready at once.
        if (m_FirstBatchDone) {
            push(instance);
            return true;
        } else {
            // During the first batch, instances wait in the input buffer for batchFinished().
            // Returning false means nothing can be collected yet.
            bufferInput(instance);
            return false;
        }
    }

    /**
     * Ver {@link Filter#batchFinished()}. Dado que DIS implementa
     *  un filtro supervisado, se usará este punto para ejecutar la técnica.
     * 
     * @return boolean Verdadero si quedan instancias pendientes en la salida.
     */
    @Override
	public boolean batchFinished() throws Exception {
        if (getInputFormat() == null) {
            throw new IllegalStateException("No input instance format defined");
        }

        // Selection runs only once, on the whole first batch. Later batches never reach filter().
        if (!m_FirstBatchDone) {
            filter(getInputFormat());
        }
        
        // Any instances still buffered are dropped here. After the first batch, input() pushes
        // them straight to the output, so the buffer stays empty from then on.
        flushInput();
        // Marks that the next input() call starts a new batch, so the output queue is cleared
        // before it is used again.
        m_NewBatch = true;
        m_FirstBatchDone = true;
        
        return (numPendingOutput() != 0);
    }
    
    /**
     * Método que ejecutará el DIS.
     */
    @Override
	public void filter(Instances insts) throws Exception {        
        long thID, userTimeStart, CPUStartTime;
        PartitioningAlgorithm partitioning;
        VotingAlgorithm voting;
        ThreadMXBean thMonitor;
        boolean canMeasureCPUTime;
        String[] options;
        
        thMonitor = ManagementFactory.getThreadMXBean();
        // The voting algorithm receives its parameters by position: rounds, then alpha, then error
        // percentage. Reordering this array changes their meaning.
        options = new String[3];
        options[0] = mRoundNum.toString();
        options[1] = mAlpha.toString();
        options[2] = mErrorPercentage.toString();
        
        canMeasureCPUTime = thMonitor.isThreadCpuTimeSupported();
        
        // Per-thread CPU time reads are only meaningful once they are enabled, so they are
        // switched on for the whole JVM when the platform supports them.
        if (canMeasureCPUTime && !thMonitor.isThreadCpuTimeEnabled()) {
            thMonitor.setThreadCpuTimeEnabled(true);
        }
        
        thID = Thread.currentThread().getId();
        // -1 is only a placeholder. It is read only when canMeasureCPUTime is true, and in that
        // case it has already been overwritten.
        CPUStartTime = -1;
        userTimeStart = System.currentTimeMillis();
        
        if (canMeasureCPUTime) {
            // getThreadUserTime returns nanoseconds of user-mode CPU time for this thread only.
            // Work done on other threads is not counted.
            CPUStartTime = thMonitor.getThreadUserTime(thID);
        }
        
        // Se crea el objeto del algoritmo a resolver
        try {
            // Only ICF, BSE and the DROP variants are given the neighbour count. The other
            // algorithms do not receive it.
            if (mType == TYPE_CNN) {
                mAlgorithm = new CNNAlgorithm();
            } else if (mType == TYPE_RNN) {
                mAlgorithm = new RNNAlgorithm();
            } else if (mType == TYPE_MSS) {
                mAlgorithm = new MSSAlgorithm();
            } else if (mType == TYPE_ICF) {
                mAlgorithm = new ICFAlgorithm();
                ((ICFAlgorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_BSE) {
                mAlgorithm = new BSEAlgorithm();
                ((BSEAlgorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_HMNE) {
                mAlgorithm = new HMNEAlgorithm();
            } else if (mType == TYPE_HMNEI) {
                mAlgorithm = new HMNEIAlgorithm();
            } else if (mType == TYPE_DROP1) {
                mAlgorithm = new DROP1Algorithm();
                ((DROP1Algorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_DROP2) {
                mAlgorithm = new DROP2Algorithm();
                ((DROP2Algorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_DROP3) {
                mAlgorithm = new DROP3Algorithm();
                ((DROP3Algorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_DROP4) {
                mAlgorithm = new DROP4Algorithm();
                ((DROP4Algorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            } else if (mType == TYPE_DROP5) {
                mAlgorithm = new DROP5Algorithm();
                ((DROP5Algorithm)mAlgorithm).setNumOfNearestNeighbour(mNearestNeighbourNum);
            }
        } catch (IllegalArgumentException ex) {
            throw new Exception("The neighbour number is wrong");
        } catch (Exception ex) {
            throw new Exception("Invalid Algorithm");
        }
        
        // Se crea el algoritmo de particionamiento
        try {
            // Any partitioning id other than PART_GT falls through to uniform resampling.
            if (mPartitioning == PART_GT) {
                partitioning = new GrandTourPartitioningAlgorithm(insts, mSubsetNum, mAngleVariability);
            } else {
                // Only this branch uses mPercResampling. The Grand Tour branch uses
                // mAngleVariability instead.
                partitioning = new UniformPartitioningAlgorithm(insts, mSubsetNum, mPercResampling);
            }
        } catch (IllegalArgumentException ex) {
            throw new Exception("The partitioning values are wrong");
        }

        // Se crea el algoritmo de recuento de votos
        try {
            voting = new FitnessVotingAlgorithm();
            voting.setParameters(options);
        } catch (IllegalArgumentException ex) {
            throw new Exception("The voting values are wrong");
        }
        
        // Se crea el objeto para ejecutar todo el DIS
        try {
            // mRoundNum is passed here and also to the voting algorithm through options, so both
            // see the same round count.
            mDIS = new DemocraticInstanceSelection(insts, partitioning, mAlgorithm, voting, mRoundNum);
        } catch (IllegalArgumentException ex) {
            throw new Exception("The DIS values are wrong");
        }

        if (mDIS != null) {
            // Se ejecutan todas las rondas...
            mDIS.allRounds();
            
            // Y se determinan los votos válidos
            mDIS.votesAnalyzed();
        }
        
        if (canMeasureCPUTime) {
            // Converts nanoseconds to milliseconds, for example 2,500,000,000 ns / 1,000,000 =
            // 2500 ms. When CPU time cannot be measured, the value from the previous run, or 0, is
            // kept.
            mCPUTimeElapsed = (thMonitor.getThreadUserTime(thID) - CPUStartTime)
                    / 1000000L;
        }
        // Wall-clock milliseconds for the whole selection, including time spent waiting or running
        // on other threads.
        mUserTimeElapsed = System.currentTimeMillis() - userTimeStart;
        thMonitor = null;

        // Only the instances kept by the selection reach the output queue. Their order is the
        // order of the solution set.
        Instances solution = mDIS.getSolutionSet();

        for (int i = 0; i < solution.numInstances(); i++) {
            push(solution.instance(i));
        }
    }

    /**
     * Devuelve las capacidades del filtro que se usa en este momento.
     * 
     * @return Capacidades del objeto.
     */
    @Override
	public Capabilities getCapabilities() {
        // Starts from the Filter defaults, then limits the class attribute to nominal values.
        Capabilities result = super.getCapabilities();
        
        result.disable(Capability.NUMERIC_CLASS);
        result.disable(Capability.DATE_CLASS);
        
        result.enable(Capability.NOMINAL_CLASS);
        
        return result;
    }

    /**
     * Obtiene el conjunto de instancias solución determinado por el
     * algoritmo.
     * 
     * @return Conjunto solución
     */
    @Override
    public Instances getSolutionSet() {
        // Valid only after filter() has run. Before that, mDIS is still null.
        return mDIS.getSolutionSet();
    }
    
    /**
     * Obtiene el tiempo de CPU (user) que se consumió.
     * 
     * @return Tiempo de CPU.
     */
    @Override
    public long getFilterCPUTime() {
       return mCPUTimeElapsed;
    }
    
    /**
     * Obtiene el tiempo de usuario que se consumió.
     * 
     * @return Tiempo de usuario.
     */
    @Override
    public long getFilterUserTime() {
        return mUserTimeElapsed;
    }
}
