package com.ixvodex.x3web.generator.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.x3web.cache.CCacheCli;

import java.lang.reflect.Constructor;

/**
 * Cette classe est une factory le chargement et l'instanciation
 * d'un objet normalisé (CGenerateurs) et de l'ensemble de ses composantes.
 * Elle permet de centraliser un ensemble de données techniques (ex:listes des
 * classes de CGenerateurs.) et d'economiser beaucoup de code d'instanciation
 */
public class CGeneratorFactory 
{
	//---------------------------------------------------------------------------
	// CONSTANTES NOMS DES CLASSES CONCRETES DE CGENERATOR
	//---------------------------------------------------------------------------
	/** Le Generateur pour les données generalistes de NetG5*/
	public final static String GENERATOR_SPW = "com.ixvodex.spw.generator.CGeneratorPages";
	/** La config du CGenerator	*/
	public final static String CONFIG_SPW = "com.ixvodex.spw.generator.CGeneratorConfig";
	/** Le Generateur pour les constantes du webservices*/
	public final static String GENERATOR_X3WEBCONSTANTS = "com.ixvodex.x3web.generator.CGeneratorConstantes";
	/** La config du CGenerator	*/
	public final static String CONFIG_X3WEBCONSTANTS = "com.ixvodex.x3web.generator.CGeneratorConfig";
	/** Le Generateur des informations pubilées par x3 Objet Publié  */
	public final static String GENERATOR_PUBLISHER = "com.ixvodex.x3web.adapipublisher.generator.CGeneratorAdapiPub";
	/** La config du CGenerator	Objet Publié */
	public final static String CONFIG_PUBLISHER = "com.ixvodex.x3web.adapipublisher.generator.CGeneratorConfig";
	/** Le Generateur des informations pubilées via la connexion ixvodex ds  */
	public final static String GENERATOR_ADAPIDS = "com.ixvodex.x3.comm.client.ixvodex.generator.CGeneratorAdapi";
	/** La config du CGenerator	ixvodex ds */
	public final static String CONFIG_ADAPIDS = "com.ixvodex.x3.comm.client.ixvodex.generator.CGeneratorConfig";
	
	/**
	 * Instancie la bonne versions des classe constituant le Generator des pages et
	 * configuration de NetG5.
	 * 
	 * @param aTracer
	 * @param aCacheCli
	 * @param aConfigInline
	 * @return le Generateur pret à l'emploi (avec sa Config)  
	 * @throws CGeneratorException en cas d'echec de la construtuction (verifier si le jar est present)
	 */
	public static CGenerator instanciateSpwGenerator(ITracer aTracer, CCacheCli aCacheCli , CConfig aConfigInline )
	throws CGeneratorException
	{
		// Classes are named as strings and loaded at run time, so the generator jar is not needed
		// at compile time. A missing jar only shows up when this method is called.
		return instanciate( aTracer,aCacheCli, aConfigInline, GENERATOR_SPW, CONFIG_SPW );
	}
	/**
	 * Instancie la bonne versions des classe constituant le Generator des informations
	 * publiees par X3 (Objet Publié).
	 * 
	 * @param aTracer
	 * @param aCacheCli
	 * @param aConfigInline
	 * @return le Generateur pret à l'emploi (avec sa Config)  
	 * @throws CGeneratorException en cas d'echec de la construction
	 */
	public static CGenerator instanciateAdapiPubGenerator(ITracer aTracer, CCacheCli aCacheCli , CConfig aConfigInline )
	throws CGeneratorException
	{
		return instanciate( aTracer,aCacheCli, aConfigInline, GENERATOR_PUBLISHER, CONFIG_PUBLISHER );
	}
	/**
	 * Instancie la bonne versions des classe constituant le Generator des informations publiees
	 * via la connexion ixvodex ds de X3.
	 * 
	 * @param aTracer
	 * @param aCacheCli
	 * @param aConfigInline
	 * @return le Generateur pret à l'emploi (avec sa Config)  
	 * @throws CGeneratorException en cas d'echec de la construction
	 */
	public static CGenerator instanciateAdapiDsGenerator(ITracer aTracer, CCacheCli aCacheCli , CConfig aConfigInline )
	throws CGeneratorException
	{
		return instanciate( aTracer,aCacheCli, aConfigInline, GENERATOR_ADAPIDS, CONFIG_ADAPIDS );
	}
	
	/**
	 * Instancie la bonne versions des classe constituant le Generator des constantes
	 * du webservices.
	 * 
	 * @param aTracer
	 * @param aCacheCli
	 * @param aConfigInline
	 * @return le Generateur pret à l'emploi (avec sa Config)  
	 * @throws CGeneratorException en cas d'echec de la construction
	 */
	public static CGenerator instanciateWebServersGenerator(ITracer aTracer, CCacheCli aCacheCli , CConfig aConfigInline )
	throws CGeneratorException
	{
		return instanciate( aTracer,aCacheCli, aConfigInline, GENERATOR_X3WEBCONSTANTS, CONFIG_X3WEBCONSTANTS );
	}
	
	/**
	 * Instancie la classe de generator et sa classe de config. 
	 * 
	 * @param aTracer
	 * @param aCacheCli
	 * @param aConfig la config techinique (heritage)
	 * @param aGeneratorName le nom complet de la classe du generator
	 * @param aConfigName le nom complet de la classe de config 
	 * @return le Generateur pret à l'emploi (avec sa Config)  
	 * @throws CGeneratorException en cas d'echec de la construction
	 */
	private static CGenerator instanciate(
			ITracer aTracer,
			CCacheCli aCacheCli ,
			CConfig aConfig,
			String aGeneratorName,
			String aConfigName )
	throws CGeneratorException
	{
		// The null checks come before any reflection, so missing inputs report CONFIG_WRONG rather
		// than CANT_INSTANCIATE. The generator name is checked first because the later messages
		// include it.
		if( aGeneratorName == null )
			throw new CGeneratorException(CGeneratorException.CONFIG_WRONG,"Can't instanciate generator : no GeneratorName !");
		if( aTracer == null )
			throw new CGeneratorException(CGeneratorException.CONFIG_WRONG,"Can't instanciate ["+aGeneratorName+"] : no Tracer !");
		if( aConfig == null )
			throw new CGeneratorException(CGeneratorException.CONFIG_WRONG,"Can't instanciate ["+aGeneratorName+"] : no Config !");

		try
		{
			// recupere le loader utilise lors que la servlet a ete chargee.
			ClassLoader wCurrentClassLoader=Thread.currentThread().getContextClassLoader();

			// instantie la config 
			Class<?> wConfigClass = wCurrentClassLoader.loadClass( aConfigName );
			// The config class must declare a public (ITracer, CConfig) constructor. The given
			// config is passed as its parent.
			Constructor<?> wConfigConstructor = wConfigClass.getConstructor(new Class<?>[]{ITracer.class,CConfig.class});
			CConfig wConfig = (CConfig) wConfigConstructor.newInstance(new Object[]{aTracer,aConfig});
			// The trace buffer is borrowed with popTraceBuffer and returned with pushTraceBuffer.
			// Keep the two calls paired. This only runs at trace level 9.
			if( aTracer.traceLevelFilter(9) )
			{
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName( "instanciate" );
				wTB.appendDescr("config", new String[]{wConfig.toStringDescr()} );
				aTracer.trace( CGenerator.class, 9, wTB );
				aTracer.pushTraceBuffer( wTB );
			}

			// instantie le generator
			Class<?> wGeneratorClass = wCurrentClassLoader.loadClass( aGeneratorName );
			// The lookup uses the exact loaded config class as the third parameter type. The
			// generator must therefore declare a public (ITracer, CCacheCli, that config class)
			// constructor; one declared with plain CConfig would not match.
			Constructor<?> wGeneratorConstructor = wGeneratorClass.getConstructor(new Class<?>[]{ITracer.class,CCacheCli.class,wConfigClass});
			CGenerator wGenerator = (CGenerator) wGeneratorConstructor.newInstance(new Object[]{aTracer,aCacheCli,wConfig});
			if( aTracer.traceLevelFilter(9) )
			{
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName( "instanciate" );
				wTB.appendDescr( "Generator", new String[]{wGenerator.toStringDescr()} );
				aTracer.trace( CGenerator.class, 9, wTB );
				aTracer.pushTraceBuffer( wTB );
			}
			return wGenerator;
		}
		catch (Throwable e) {
			// Throwable is caught, so several failures all surface as CANT_INSTANCIATE with the
			// cause attached: a missing class or jar, a missing constructor, an exception thrown
			// inside a constructor (wrapped in InvocationTargetException) and a failed cast.
			throw new CGeneratorException(CGeneratorException.CANT_INSTANCIATE,e);
		}
	}
	

}
