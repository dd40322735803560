package com.belsaza.match;

/**
 * Состояния матча.
 * DEVELOPMENT → HARDCORE → FINISHED
 */
public enum MatchState {
    /**
     * Ожидание / лобби
     */
    IDLE,
    LOBBY,

    /**
     * Ready-check: ждём пока все готовы
     */
    READY_CHECK,

    /**
     * 5-4-3-2-1 перед стартом
     */
    COUNTDOWN,

    /**
     * Активная фаза развития. Смерти уменьшают максимальное здоровье.
     */
    DEVELOPMENT,

    /**
     * Фаза хардкора. Границы сужаются по фазам зоны, смерть окончательна.
     * Матч завершается, когда остался 1 ALIVE.
     */
    HARDCORE,

    /**
     * Финиш. Матч завершён.
     */
    FINISHED;

    /**
     * Includes COUNTDOWN, so a match counts as running before players are teleported.
     */
    public boolean isRunning() {
        return this == COUNTDOWN || this == DEVELOPMENT || this == HARDCORE;
    }

    /**
     * Joining closes once the countdown begins, and FINISHED does not accept participants.
     */
    public boolean acceptsParticipants() {
        return this == IDLE || this == LOBBY || this == READY_CHECK;
    }
}
