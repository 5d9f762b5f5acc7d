/*
 * Sits between network requests and the local response table, whose rows are keyed by service name
 * plus id. getOnlineResponse fetches a response, stores it with today's date and falls back to the
 * stored row when offline. getResponse only fetches and gives an empty string offline.
 * updateContract does an upsert through ManageGuia, selecting first and then updating or
 * inserting. getContract returns the stored row, or creates an empty one dated today.
 */
package br.com.teldevio.database;

import android.content.Context;

import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;

import java.util.Date;
import java.util.HashMap;

public class ManageGuiaResponse {

    /**
     * The response is stored when no row exists yet, or when the stored row's date differs from
     * the given one.
     */
    public static void setResponse(Context context, String response, String service, String date, long id){
        Contract contrato = ManageGuia.select(context, service, id);
        // se não há contrato ou no contrato a data não for igual a data enviada
        if(contrato == null || !contrato.getDate().equals(date)){
            updateContract(context, response, service, date, id);
        }
    }

    public static String getResponse(Context context, String url, HashMap<String, String> params, String service, long id, String auth){
	    // verificar se tem rede
		if(Utils.isNetworkAvailable(context))
            return ConnectHttpURL.getRequest(context, url, params, auth);
		else
			return "";
	}

    public static String getOnlineResponse(Context context, String url, HashMap<String, String> params, String service, long id, String auth){
	    if(Utils.isNetworkAvailable(context)){
	        String response = ConnectHttpURL.getRequest(context, url, params, auth);
	        // Whatever the request returned is stored, so a failed request's body replaces the
	        // cached one.
	        updateContract(context, response, service, Utils.getOnlyDate(new Date()), id);
	        return response;
        }else
            return getContract(context, service, id).getResponse();
    }

    public static void updateContract(Context context, String response, String service, String date, long id){
        Contract contrato = ManageGuia.select(context, service, id);
        if(contrato != null){
            contrato.setResponse(response);
            contrato.setDate(date);
            contrato.setId(id);
            contrato.setService(service);
            // The update matches on service and id, which are the values just set, so it rewrites
            // the same row.
            ManageGuia.update(context, contrato);
        }else{
            contrato = new Contract();
            contrato.setResponse(response);
            contrato.setDate(date);
            contrato.setId(id);
            contrato.setService(service);
            ManageGuia.insert(context, contrato);
        }

    }

    public static Contract getContract(Context context, String service, long id){
        Contract contrato = ManageGuia.select(context, service, id);
        if(contrato == null){
            contrato = new Contract();
            contrato.setResponse("");
            contrato.setDate(Utils.getOnlyDate(new Date()));
            contrato.setId(id);
            contrato.setService(service);
            ManageGuia.insert(context, contrato);
        }

        return contrato;
    }

}
