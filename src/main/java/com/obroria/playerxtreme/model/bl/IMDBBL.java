/*
 * Lazily created singleton that starts a movie details lookup through IMDBIDFinder, in one of two
 * modes. The handler variant starts the lookup through execAsynchronous and passes the handler in,
 * while the other calls execSynchronous and returns its OmdbInfo to the caller.
 */
package com.obroria.playerxtreme.model.bl;

import com.obroria.playerxtreme.model.asynctask.IMDBIDFinder;
import com.obroria.playerxtreme.model.bo.OmdbInfo;
import com.obroria.playerxtreme.presentation.interfaces.IMDBHandlerInterface;

public class IMDBBL {
    private static IMDBBL IMDBBLinstance = null;

    private IMDBBL() {
    }

    public static IMDBBL getInstance() {
        if (IMDBBLinstance == null) {
            IMDBBLinstance = new IMDBBL();
        }
        return IMDBBLinstance;
    }

    public void findDetail(String movieName, IMDBHandlerInterface handlerInterface) {
        IMDBIDFinder imdbidFinder = new IMDBIDFinder(handlerInterface);
        imdbidFinder.execAsynchronous(movieName);
    }

    public OmdbInfo findDetail(String movieName) {
        // No handler is passed here; the result comes back as the return value and the caller
        // waits for it.
        IMDBIDFinder imdbidFinder = new IMDBIDFinder();
        return imdbidFinder.execSynchronous(movieName);
    }
}
