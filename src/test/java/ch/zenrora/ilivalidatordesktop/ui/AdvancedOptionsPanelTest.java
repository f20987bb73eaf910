package ch.zenrora.ilivalidatordesktop.ui;

import static ch.zenrora.ilivalidatordesktop.Gui.find;
import static ch.zenrora.ilivalidatordesktop.Gui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class AdvancedOptionsPanelTest {

    @Test
    void settersFillTheControlsAndGettersReturnTheOptions() throws Exception {
        AdvancedOptionsPanel panel = onEdt(() -> {
            AdvancedOptionsPanel p = new AdvancedOptionsPanel();
            p.setReferenceData(List.of("ref.xtf"));
            p.setValidationScope(null);
            p.setMandatoryBaskets(List.of("B1", "B2"));
            p.setSimpleBoundary(true);
            p.setTextLogFile(" /d/run.log ");
            p.setRuntimeParameters(Map.of("a", "1"));
            return p;
        });
        assertEquals(List.of("ref.xtf"), panel.getReferenceData());
        assertEquals("", panel.getValidationScope());
        assertEquals(List.of("B1", "B2"), panel.getMandatoryBaskets());
        assertTrue(panel.isSimpleBoundary());
        assertEquals("/d/run.log", panel.getTextLogFile());
        assertEquals(Map.of("a", "1"), panel.getRuntimeParameters());

        onEdt(() -> {
            find(panel, JTextArea.class, a -> true).setText("a=1;b = 2\n=x\nnoValue\nk=a=b");
            return null;
        });
        assertEquals(Map.of("a", "1", "b", "2", "k", "a=b"), panel.getRuntimeParameters());
    }
}
