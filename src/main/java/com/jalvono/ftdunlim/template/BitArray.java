package com.jalvono.ftdunlim.template;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Простейший упакованный булев массив с ручным управлением.
 * <p>
 * Используется для компактного хранения большого числа бинарных значений,
 * где каждое логическое состояние кодируется одним битом.
 */
public class BitArray implements IMarkerGsonSerializable {
    // ============================================================
    // Константы
    // ============================================================

    /**
     * Количество бит в одном слоте хранилища.
     * <p>
     * В данной реализации используется один {@code int} как контейнер под несколько
     * логических bit’ов.
     */
    private static final int BIT_COUNT = 32;

    /**
     * Специальное значение {@link #maxIdx}, означающее, что массив ещё ни разу
     * не расширялся после создания.
     */
    public static final int NEVER_EXTENDED_VALUE = -1;

    // ============================================================
    // Поля
    // ============================================================

    /**
     * Контейнеры по {@link #BIT_COUNT} бит.
     */
    List<Integer> array = new ArrayList<>();

    /**
     * Максимальный логически допустимый индекс массива.
     * Все значения в диапазоне [0..maxIdx] считаются валидными.
     */
    int maxIdx = NEVER_EXTENDED_VALUE;

    // ============================================================
    // Статические методы
    // ============================================================

    /**
     * Разворачивает строку задом наперёд и дополняет её нулями справа
     * до полной длины {@link #BIT_COUNT}.
     *
     * @param str исходная строка из '1' и '0'
     * @return "зеркальная" строка длиной BIT_COUNT
     */
    public static String reverseStr(String str) {
        // Reverses the string character by character, then pads it with '0' up to BIT_COUNT.
        // Example: "110" gives "011" followed by 29 zeros. Input longer than 32 characters is not
        // truncated.
        String res = "";
        {
            int i = str.length() - 1;
            while (i >= 0) {
                res = res + str.charAt(i);
                i--;
            }
        }
        for (int len = res.length(); len < BIT_COUNT; len++) {
            res = strings.StringConcat.concat(res, "0");
        }
        return res;
    }

    // ============================================================
    // Приватные методы (служебные/геометрические)
    // ============================================================

    /**
     * Возвращает контейнер, в котором лежит бит с указанным индексом.
     *
     * @param idx        логический индекс видимого массива
     * @param autoExtend если true — массив будет расширен автоматически,
     *                   если idx выходит за границы
     * @return значение контейнера и его индекс в {@link #array},
     *         null — если контейнер отсутствует или индекс невалиден
     */
    private SlotState getContainer(int idx, boolean autoExtend) {
        // Negative indexes are rejected before any extension, so autoExtend never grows the array
        // for them.
        if (idx < 0) return null;

        // An out-of-range index is served only when autoExtend is set and the extension succeeds.
        // That extension moves maxIdx to idx.
        if (isIdxOutOfBounds(idx) && (!autoExtend || !extendTillIdx(idx))) return null;

        // Example: idx 37 lives in container 37/32 = 1, at bit 37%32 = 5.
        int normIdx = idxToContainerIdx(idx);
        // Guards against a list with fewer containers than maxIdx implies. Such an index reads as
        // missing instead of throwing.
        if (normIdx >= array.size()) return null;

        Integer container = array.get(normIdx);
        // A null element reads as missing (null) instead of being unboxed and throwing.
        if (container == null) return null;

        SlotState slotState = new SlotState();
        slotState.value = container;
        slotState.index = normIdx;
        return slotState;
    }

    /**
     * Преобразует логический индекс в позицию бита внутри контейнера.
     */
    private int idxToContainerBitIdx(int idx) { return idx % BIT_COUNT; }

    /**
     * Вычисляет индекс контейнера, в котором находится указанный логический индекс.
     */
    private int idxToContainerIdx(int idx) { return idx / BIT_COUNT; }

    /**
     * Обнуляет все биты массива, но сохраняет его длину и текущий {@link #maxIdx}.
     */
    public void clearData() {
        // Puts zeros into a fresh list of the same size. maxIdx stays, so every in-bounds index
        // reads FALSE afterwards.
        int size = array.size();
        array = new ArrayList<>();
        for (int i = 0; i < size; ++i) array.add(0);
    }

    /**
     * Расширяет массив насколько нужно, чтобы максимальный логический индекс
     * стал равен {@code idx}. Если {@code idx} меньше или равен текущему maxIdx,
     * то размер массива не меняется.
     *
     * @param idx новый максимально допустимый логический индекс (≥ 0)
     * @return true  — если граница была увеличена;
     *         false — если idx невалиден или расширение не потребовалось
     */
    public boolean extendTillIdx(int idx) {
        if (idx < 0) {
            return false;
        }

        // The array only grows here. An index already within [0..maxIdx] is a no-op that returns
        // false.
        if (isIdxInBounds(idx)) {
            return false;
        }

        int size = array.size();
        // Containers needed to hold idx. For example, idx 40 needs 40/32 + 1 = 2.
        int desiredContainerIdx = idxToContainerIdx(idx) + 1;
        // Existing containers are reused untouched, so bits left by reduceTillIdx(..., false)
        // become visible again.
        if (desiredContainerIdx > size) {
            for (int i = 0; i < desiredContainerIdx - size; ++i) array.add(0);
        }
        // maxIdx becomes exactly idx, not the end of the last container.
        maxIdx = idx;
        return true;
    }

    /**
     * Подсчитывает, сколько bit’ов в массиве имеют заданное значение.
     */
    public int getCountOf(Boolean boolExtremumAndNull) {
        int countOf = 0;
        // Walks every index up to maxIdx. A value is null only when its container is missing.
        for (int idx = 0; idx <= maxIdx; ++idx) {
            Boolean value = getIdxValue(idx);
            // Null matches only null; otherwise the two boolean values are compared.
            if (value == boolExtremumAndNull || (value != null && boolExtremumAndNull != null && value.booleanValue() == boolExtremumAndNull.booleanValue())) ++countOf;
        }
        return countOf;
    }

    /**
     * Возвращает число бит, равных TRUE.
     *
     * @return количество истинных bit’ов
     */
    public int getCountOfTrue() { return getCountOf(true); }

    /**
     * Получает значение бита/слота по идексу.
     *
     * @param idx       логический индекс видимого массива
     * @return Boolean.TRUE  — если бит равен 1,
     *         Boolean.FALSE — если бит равен 0,
     *         null          — если контейнер отсутствует или индекс невалиден
     */
    public Boolean getIdxValue(int idx) {
        SlotState slotState = getContainer(idx, false);
        if (slotState == null) return null;

        int containerBitIdx = idxToContainerBitIdx(idx);
        // For bit 31 the mask is negative, but the AND is still nonzero exactly when the bit is
        // set.
        return ((1<<containerBitIdx)&slotState.value) == 0 ? false : true;
    }

    /**
     * Возвращает список индексов бит, равных указанному значению.
     *
     * @param boolExtremumAndNull значение, по которому идёт фильтрация, 
     *                            если равно null, то возвращает все индексы с null значениями
     * @param idxOffset    смещение, прибавляемое к возвращаемым индексам
     */
    public List<Integer> getIdxsOf(Boolean boolExtremumAndNull, int idxOffset) {
        List<Integer> listIdxs = new ArrayList<>();
        // Example: bits 0 and 3 set, idxOffset 10 and value TRUE give [10, 13].
        for (int i = 0; i <= maxIdx; i++) {
            Boolean idxValue = getIdxValue(i);
            if ((idxValue == null && boolExtremumAndNull == null) 
                    || (idxValue != null && boolExtremumAndNull != null && idxValue.booleanValue() == boolExtremumAndNull.booleanValue())) listIdxs.add(i + idxOffset);
        }
        return listIdxs;
    }

    /**
     * Возвращает список индексов бит, равных TRUE.
     *
     * @param addToIdxs смещение, прибавляемое к возвращаемым индексам
     */
    public List<Integer> getIdxsOfTrue(int addToIdxs) { return getIdxsOf(true, addToIdxs); }

    /**
     * @return значение maxIdx.
     */
    public int getMaxIdx() { return maxIdx; }

    /**
     * Проверяет, попадает ли логический индекс в диапазон [0..maxIdx].
     */
    public boolean isIdxInBounds(int idx) { return idx >= 0 && idx <= maxIdx; }

    /**
     * Проверяет, выходит ли логический индекс за границы массива
     * (логически валидных данных).
     */
    public boolean isIdxOutOfBounds(int idx) { return !isIdxInBounds(idx); }

    /**
     * Сдвигает логическую границу массива к указанному idx.
     * <p>
     * Если clearBits == true, лишние контейнеры отбрасываются, а биты после idx
     * (в пределах прежнего maxIdx) сбрасываются; при idx == {@link #NEVER_EXTENDED_VALUE}
     * массив очищается полностью.
     *
     * @param idx       новый максимальный логический индекс
     * @param clearBits если true — данные после idx будут удалены
     * @return true  — если граница изменена;
     *         false — если idx отрицателен или лежит вне [0..maxIdx]
     */
    public boolean reduceTillIdx(int idx, boolean clearBits) {
        // NEVER_EXTENDED_VALUE is handled before the negative check, and it makes
        // wasEverExtended() false again. With clearBits false the containers stay, so a later
        // extendTillIdx shows the old bits again.
        if (idx == NEVER_EXTENDED_VALUE) {
            if (clearBits) array = new ArrayList<>();

            maxIdx = idx;
            return true;
        }

        if (idx < 0) {
            return false;
        }

        // Only shrinking is allowed. An idx equal to maxIdx is accepted and returns true.
        if (!isIdxInBounds(idx)) {
            return false;
        }

        if (clearBits) {
            int size = array.size();
            int containerIdx = idxToContainerIdx(idx);

            // Drops the containers after the one holding idx. The list becomes a subList view of
            // the previous one.
            if (size > containerIdx + 1) {
                array = array.subList(0, containerIdx + 1);
            }

            // Clears the rest of idx's container. This must run before maxIdx is lowered, because
            // setIdxValue without autoExtend refuses indexes past maxIdx. The loop stops at the
            // old maxIdx or at the trimmed list's end, whichever comes first.
            for (int i = idx + 1; i < idx + BIT_COUNT; i++) {
                if (!setIdxValue(i, false, false)) break;
            }
        }
        maxIdx = idx;
        return true;
    }

    /**
     * Sets or clears one bit. Returns false for a negative index, or for one past maxIdx when
     * autoExtend is false. With autoExtend the array grows so that maxIdx equals idx.
     */
    public boolean setIdxValue(int idx, boolean boolVal, boolean autoExtend) {
        SlotState slotState = getContainer(idx, autoExtend);
        if (slotState == null) return false;

        int container = slotState.value;
        int containerBitIdx = idxToContainerBitIdx(idx);
        int newValue;
        // The cast binds before the shift, and the shift before |, so this ORs in
        // 1<<containerBitIdx.
        if (boolVal) newValue = container | (int) 1<<containerBitIdx;
        else newValue = container & ~ ((int) 1<<containerBitIdx);
        array.set(slotState.index, newValue);
        return true;
    }

    // ============================================================
    // Публичные методы
    // ============================================================

    @Override
    public String toString() {
        // Returns Object's identity string, not the bit contents.
        return super.toString();
    }

    /**
     * Показывает, хоть один раз был BitArray растянут в длину с момента вызова своего конструктора.
     *
     * @return значение maxIdx != {@link BitArray#NEVER_EXTENDED_VALUE}
     */
    public boolean wasEverExtended() { return maxIdx != NEVER_EXTENDED_VALUE; }
}
