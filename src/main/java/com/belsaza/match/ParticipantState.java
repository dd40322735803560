package com.belsaza.match;

/**
 * Состояние отдельного участника.
 * <p>
 * Переходы:
 * WAITING → READY (подготовка)
 * READY → ALIVE (матч стартует)
 * ALIVE → ELIMINATED (умер в хардкоре)
 */
public enum ParticipantState {
    WAITING,
    /**
     * Every participant must be READY before the countdown starts.
     */
    READY,
    ALIVE,       // жив, в игре
    ELIMINATED   // выбыл
}
