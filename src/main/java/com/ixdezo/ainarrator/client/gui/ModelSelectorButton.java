package com.ixdezo.ainarrator.client.gui;

import com.ixdezo.ainarrator.llm.LLMClient;
import com.ixdezo.ainarrator.llm.OpenRouterModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A cycle button widget that allows users to select from available AI models.
 * Dynamically fetches models from OpenRouter API and updates the selection.
 */
@OnlyIn(Dist.CLIENT)
public class ModelSelectorButton {
    
    /**
     * The models list is never empty. It starts with the default model and is only replaced by a
     * non-empty fetch result.
     */
    private final Button button;
    private final List<OpenRouterModel> models = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Starts true so clicks are ignored until the first fetch completes.
     */
    private boolean isLoading = true;
    private final Consumer<OpenRouterModel> onModelChanged;
    private final String initialModelId;
    
    /**
     * Creates a new model selector button
     * 
     * @param x X position
     * @param y Y position
     * @param width Button width
     * @param height Button height
     * @param initialModelId Initially selected model ID
     * @param onModelChanged Callback when model selection changes
     */
    public ModelSelectorButton(int x, int y, int width, int height, 
                               String initialModelId, 
                               Consumer<OpenRouterModel> onModelChanged) {
        this.initialModelId = initialModelId;
        this.onModelChanged = onModelChanged;
        
        // Add default model to list immediately
        models.add(LLMClient.getDefaultModel());
        
        this.button = Button.builder(
            Component.literal("Loading models..."),
            this::onButtonPressed
        )
            .pos(x, y)
            .size(width, height)
            .tooltip(Tooltip.create(Component.literal("Click to select a different model")))
            .build();
            
        // Start fetching models
        loadModels();
    }
    
    /**
     * Fetches available models from OpenRouter API
     */
    private void loadModels() {
        // Results are applied on the client thread, because the list and button are also read
        // during rendering.
        LLMClient.fetchAvailableModels()
            .thenAccept(fetchedModels -> {
                // Update on main thread
                Minecraft.getInstance().execute(() -> {
                    // isLoading is cleared before updateButtonText so the model name is shown
                    // instead of the loading text. Every load, including refreshModels, re-selects
                    // initialModelId rather than the model picked since.
                    isLoading = false;
                    
                    // An empty result keeps the current list, which on the first load is just the
                    // default model.
                    if (!fetchedModels.isEmpty()) {
                        models.clear();
                        models.addAll(fetchedModels);
                    }
                    
                    // Find and select the initial model
                    selectModelById(initialModelId);
                    
                    // Update button text
                    updateButtonText();
                });
            });
    }
    
    /**
     * Selects a model by its ID
     */
    private void selectModelById(String modelId) {
        // The first matching id wins. With no match the index falls back to 0.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getId().equals(modelId)) {
                selectedIndex = i;
                return;
            }
        }
        
        // If not found, default to first model
        selectedIndex = 0;
    }
    
    /**
     * Called when the button is clicked - cycles to next model
     */
    private void onButtonPressed(Button button) {
        // Clicks are ignored while loading. The index wraps around, so with 5 models, index 4 goes
        // to 0.
        if (isLoading || models.isEmpty()) {
            return;
        }
        
        // Cycle to next model
        selectedIndex = (selectedIndex + 1) % models.size();
        
        // Update button
        updateButtonText();
        
        // Notify callback
        if (onModelChanged != null) {
            // The callback fires only on user clicks, never when a load selects the initial model.
            onModelChanged.accept(getSelectedModel());
        }
    }
    
    /**
     * Updates the button display text and tooltip
     */
    private void updateButtonText() {
        if (isLoading) {
            button.setMessage(Component.literal("Loading models..."));
            button.setTooltip(Tooltip.create(Component.literal("Fetching available models from OpenRouter...")));
        } else if (models.isEmpty()) {
            button.setMessage(Component.literal("No models available"));
            button.setTooltip(Tooltip.create(Component.literal("Failed to load models")));
        } else {
            OpenRouterModel model = getSelectedModel();
            
            // Button text - show model name
            String displayName = truncate(model.getName(), 30);
            button.setMessage(Component.literal("Model: " + displayName));
            
            // Tooltip - show full details
            StringBuilder tooltip = new StringBuilder();
            tooltip.append(model.getName()).append("\n");
            tooltip.append("ID: ").append(model.getId());
            if (model.getDescription() != null && !model.getDescription().isEmpty()) {
                tooltip.append("\n").append(truncate(model.getDescription(), 100));
            }
            tooltip.append("\n\nClick to cycle through ").append(models.size()).append(" models");
            
            button.setTooltip(Tooltip.create(Component.literal(tooltip.toString())));
        }
    }
    
    /**
     * Truncates a string to a maximum length
     */
    private String truncate(String text, int maxLength) {
        if (text == null) return "";
        if (text.length() <= maxLength) return text;
        // Assumes maxLength is at least 3. For example, a 40-character name with a limit of 30
        // becomes its first 27 characters plus "...", 30 in total.
        return text.substring(0, maxLength - 3) + "...";
    }
    
    /**
     * Gets the underlying button widget for adding to screen
     */
    public Button getButton() {
        return button;
    }
    
    /**
     * Gets the currently selected model
     */
    public OpenRouterModel getSelectedModel() {
        if (models.isEmpty()) {
            // Falls back to the default model so callers always get a model.
            return LLMClient.getDefaultModel();
        }
        return models.get(selectedIndex);
    }
    
    /**
     * Gets the ID of the currently selected model
     */
    public String getSelectedModelId() {
        return getSelectedModel().getId();
    }
    
    /**
     * Checks if models are still loading
     */
    public boolean isLoading() {
        return isLoading;
    }
    
    /**
     * Refreshes the model list
     */
    public void refreshModels() {
        // Clicks are blocked again until the new fetch finishes.
        isLoading = true;
        button.setMessage(Component.literal("Refreshing..."));
        loadModels();
    }
}
