/*
 * Wraps a DatabaseHelper in a process-wide singleton and offers create, read, update and delete
 * operations for lines and favourites. init must run before getInstance, which otherwise returns
 * null. The manager builds its own helper through the constructor rather than through
 * DatabaseHelper.getInstance, so DatabaseHelper.close does not reset it. Each operation gets a DAO
 * from the helper and catches SQL errors itself, so callers get a fallback value (an empty list,
 * -1, null, false or 0) instead of an exception.
 */
package lorverio.controlador;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import lorverio.clases.Favoritos;
import lorverio.clases.Linea;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

	private DatabaseHelper helper;
	private static DatabaseManager instance;
			
	/**
	 * Only the first call creates the instance; later calls keep the first Context and helper.
	 */
	public static void init(Context ctx)
	{
		if (null == instance)
		{
			instance = new DatabaseManager(ctx);
		}
	}
			
	public static DatabaseManager getInstance()
	{
		return instance;
	}
			
	private DatabaseManager(Context ctx)
	{
		try 
		{
			helper = new DatabaseHelper(ctx);
		} 		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
		
	private DatabaseHelper getHelper()
	{
		return helper;
	}
		
	/**
	 * Returns every stored line. Both null checks mean callers get an empty list, not null,
	 * whether the query returns null or throws.
	 */
	public ArrayList<Linea> recuperarTodasLineas() 
	{
	    ArrayList<Linea> listaLinea = null;
	    try 
	    {
	    	listaLinea = (ArrayList<Linea>) getHelper().getLineaDao().queryForAll();

	    	if (null == listaLinea) 
	    	{
	    		listaLinea = new ArrayList<Linea>();
	    	}
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    		
	    	if (null == listaLinea) 
	    	{
	    		listaLinea = new ArrayList<Linea>();
	    	}
	    }
	    	
	    return listaLinea;
	}
	
	/**
	 * Looks up lines by the exact value of the _descripcion column and returns the code of the
	 * first match. -1 means no row matched or the query failed.
	 */
	public int recuperarCodLineaPorDescripcion(String descripcion)
	{
		int codigoLineaGrupo = -1;
		try 
		{
			List<Linea> listLinea = getHelper().getLineaDao().queryForEq("_descripcion", descripcion);
			if(listLinea.size() > 0)
			{
				Linea lineaPef = listLinea.get(0);
				codigoLineaGrupo = lineaPef.get_codigo();
			}
			
		}
		catch (SQLException e)
		{
			Log.i("ERROR","Favorito no existente");
		}
		
		return codigoLineaGrupo;
	}
		
	public void agregarLinea(Linea linea) 
	{
	    try 
	    {
	        getHelper().getLineaDao().create(linea);	       
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * createOrUpdate inserts the line when no row has its id and updates it otherwise. The result
	 * is true only for an update, so a new insert or any exception gives false.
	 */
	public boolean actualizarLinea(Linea linea) 
	{

	    boolean ret = false;
	    try 
	    {
	    	final Dao<Linea, Integer> ld;
	    	ld = getHelper().getLineaDao();
	    	
	    	final Dao.CreateOrUpdateStatus createOrUpdateStatus;
	    	createOrUpdateStatus = ld.createOrUpdate(linea);
	    		                
	    	ret = createOrUpdateStatus.isUpdated();
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }

	    return ret;
	}
	
	/**
	 * Returns null both when no line has this id and when the query throws.
	 */
	public Linea recuperarLineaPorID(int lineaId) 
	{
	    Linea linea = null;
	    try 
	    {
	        linea = getHelper().getLineaDao().queryForId(lineaId);
	    } 
	    catch (SQLException e) 
	    {
	        e.printStackTrace();
	    }

	    return linea;
	}
	
	public void eliminarLineaPorId(int lineaId)
	{
	    try 
	    {
	        getHelper().getLineaDao().deleteById(lineaId);
	    } 
	    catch (SQLException e) 
	    {
	        e.printStackTrace();
	    }	   
	}
		
	public void eliminarLineas()
	{
	    try 
	    {
	        getHelper().deleteLinea();
	    } 
	    catch (Exception e)
	    {
	       e.printStackTrace();
	    } 
	}
	
	/**
	 * Unlike recuperarTodasLineas, this returns null if the query throws, so callers must check
	 * for it.
	 */
	public ArrayList<Favoritos> recuperarTodosFavoritos() 
	{
	    ArrayList<Favoritos> listaFavoritos = null;
	    try 
	    {
	    	listaFavoritos = (ArrayList<Favoritos>) getHelper().getFavoritosDao().queryForAll();
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();	    		
	    }
	    	
	    return listaFavoritos;
	}
	
	public void eliminarFavorito(int favoritoId)
	{
	    try 
	    {
	        getHelper().getFavoritosDao().deleteById(favoritoId);
	    } 
	    catch (SQLException e) 
	    {
	        e.printStackTrace();
	    }	    
	}
	
	public void agregarFavoritos(Favoritos f) 
	{
	    try 
	    {
	        getHelper().getFavoritosDao().create(f);
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Follows the same rule as actualizarLinea: true only when an existing favourite was updated.
	 */
	public boolean actualizarFavoritos(Favoritos f) 
	{
	    boolean ret = false;
	    try 
	    {
	    	final Dao<Favoritos, Integer> favd;
	    	favd = getHelper().getFavoritosDao();
	    	
	    	final Dao.CreateOrUpdateStatus createOrUpdateStatus;
	    	createOrUpdateStatus = favd.createOrUpdate(f);
	    		                
	    	ret = createOrUpdateStatus.isUpdated();	    	
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    return ret;
	}
	
	
	public Favoritos recuperarFavoritosPorID(int FavoritosId) 
	{
	    Favoritos f = null;
	    try 
	    {
	        f = getHelper().getFavoritosDao().queryForId(FavoritosId);
	    } 
	    catch (SQLException e) 
	    {
	        e.printStackTrace();
	    }

	    return f;
	}
	
	/**
	 * Matches the _nombre column exactly, case included, and returns the first hit or null.
	 */
	public Favoritos recuperarFavoritoPorNombre(String nombre)
	{
		Favoritos fav = null;
		
		try 
		{
			List<Favoritos> f = getHelper().getFavoritosDao().queryForEq("_nombre",nombre);
			if(f.size() > 0)
			{
				fav = f.get(0);
			}
		} 
		catch (SQLException e)
		{
			Log.i("ERROR","Favorito no existente");
			fav = null;
		}
		
		return fav;
	}
	
	public int VerificarExistenciaFavorito(int codigoLinea, String identificador, String nombre)
	{
		final int ERROR_EXISTENCIA_NOMBRE = 1; /* El nombre del favorito ya existe*/
		/* Si el nombre y el codigo de linea no existen se puede agregar el favorito*/
		final int ERROR_EXISTENCIA_COD_ID = 2; /* El codigo de linea y el identificador de parada ya existen*/		
		 
		int resp = 0;				
		try
		{	
			List<Favoritos> favoritos = getHelper().getFavoritosDao().queryForAll();
			for (Favoritos f : favoritos)
			{
				String favNombre = f.get_nombre();
				if(favNombre.toUpperCase().equals(nombre.toUpperCase()))
				{
					resp = ERROR_EXISTENCIA_NOMBRE;
					break;
				}
				else
				{
					int codLinea = f.get_codigoLinea();
					String idenParada = f.get_identificadorParada();
					
					if(codLinea == codigoLinea && idenParada.equals(identificador))
					{
						resp = ERROR_EXISTENCIA_COD_ID;
						break;
					}
					else
					{
						resp = 0;
						continue;
					}
				}
			}			      
		
		}
		catch (Exception e) 
		{
			resp = 0;
		}	    
		
		return resp;	    		
            
	}
		
	/**
	 * Clears the whole favourites table through the helper; errors are only printed.
	 */
	public void eliminarFavoritos()
	{
	    try 
	    {
	        getHelper().deleteFavoritos();
	    } 
	    catch (Exception e)
	    {
	       e.printStackTrace();
	    } 
	}
}
