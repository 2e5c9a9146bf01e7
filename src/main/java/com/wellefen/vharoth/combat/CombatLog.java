package com.wellefen.vharoth.combat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Le fil des messages : ce que le combat raconte, et ce que la partie annonce
 * au journal. Les plus anciens s'effacent quand le fil est plein.
 */
public class CombatLog {

    /** Nombre de messages gardés. */
    public static final int MESSAGES_GARDES = 40;

    private final List<String> messages = new ArrayList<>();

    /** Ajoute un message au bout du fil. */
    public void addMessage(String message) {
        messages.add(message);
        if (messages.size() > MESSAGES_GARDES) {
            messages.remove(0);
        }
    }

    /** Vide le fil. */
    public void clear() {
        messages.clear();
    }

    /** Les messages, du plus ancien au plus récent. */
    public List<String> getMessages() {
        return Collections.unmodifiableList(messages);
    }
}
